// Stands in for the shared library: the custom_activity_surplus_give table.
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
@Table(name = "custom_activity_surplus_give")
public class CustomActivitySurplusGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private Date addTime;
    private BigDecimal amount;
    private BigDecimal balance;
    private BigDecimal completeVolume;
    private BigDecimal creditAmount;
    private Long customId;
    private BigDecimal depositAmount;
    private Date endDate;
    private Date endTime;
    private Long login;
    private Date modifyTime;
    private String name;
    private BigDecimal needVolume;
    private String platform;
    private Integer revokeCredit;
    private Integer status;
    private Integer withdrawStatus;
    @Column(name = "c_id")
    private Long CId;
    private Integer level;
    private Long agentId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String email;
    private String firstName;
    private String lastName;
    private String modifyIp;
    private String nameEn;
    private String phone;
    private BigDecimal needAmount;
}
