// Stands in for the shared library: the custom_activity_hundred table.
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
@Table(name = "custom_activity_hundred")
public class CustomActivityHundredTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date activityEndTime;
    private Date activityStartTime;
    private Integer activityStatus;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long agentId;
    private BigDecimal amountGive;
    private Integer balanceStatus;
    @Column(name = "c_id")
    private Long CId;
    private Integer closeTradeStatus;
    private String country;
    private String countryEnName;
    private String countryName;
    private Integer creditStatus;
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
    private Date realizationEndTime;
    private Integer realizationStatus;
    private Integer status;
    private String approveDesc;
}
