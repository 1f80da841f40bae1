// Stands in for the shared library: the custom_activity_hundred_agent_vip table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_hundred_agent_vip")
public class CustomActivityHundredAgentVipTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date activityEndTime;
    private Date activityStartTime;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long agentId;
    private BigDecimal amountGive;
    @Column(name = "c_id")
    private Long CId;
    private Integer closeTradeStatus;
    private String country;
    private String countryEnName;
    private String countryName;
    private String currency;
    private Long customId;
    private Long groupType;
    private Long login;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private String name;
    private Long oldGroupType;
    private String platform;
    private Integer realizationBalanceStatus;
    private Integer realizationCreditStatus;
    private Integer realizationStatus;
    private Integer status;
    private Integer validStatus;
    private String approveDesc;
}
