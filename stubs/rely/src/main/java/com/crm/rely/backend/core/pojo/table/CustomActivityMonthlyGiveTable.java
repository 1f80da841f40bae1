// Stands in for the shared library: the custom_activity_monthly_give table.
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
@Table(name = "custom_activity_monthly_give")
public class CustomActivityMonthlyGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private Date addTime;
    private Date applyTime;
    private BigDecimal completeVolume;
    private Long customId;
    private BigDecimal depositAmount;
    private Date endDate;
    private Date endTime;
    private String giveName;
    private Integer giveStatus;
    private Date grantTime;
    private Integer level;
    private String logisticsOrder;
    private String name;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
    private Integer reimburseStatus;
    private String serial;
    private Date startTime;
    private Integer status;
    @Column(name = "c_id")
    private Long CId;
    private Long agentId;
    private BigDecimal balance;
    private String country;
    private String countryEnName;
    private String countryName;
    private String email;
    private String firstName;
    private String lastName;
    private String modifyIp;
    private String nameEn;
    private String phone;
}
