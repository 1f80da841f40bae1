// Stands in for the shared library: the custom_activity_ucoin_reward table.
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
@Table(name = "custom_activity_ucoin_reward")
public class CustomActivityUcoinRewardTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private BigDecimal amount;
    private BigDecimal balance;
    private BigDecimal completeVolume;
    private String country;
    private Long customId;
    private BigDecimal depositAmount;
    private Date endDate;
    private Date endTime;
    private Date initTime;
    private Long login;
    private Date modifyTime;
    private BigDecimal needVolume;
    private String platform;
    private String serial;
    private Integer status;
    private Integer ucoinType;
    private Integer withdrawStatus;
    private Date addTime;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private String countryEnName;
    private String countryName;
    private String name;
    private BigDecimal needAmount;
}
