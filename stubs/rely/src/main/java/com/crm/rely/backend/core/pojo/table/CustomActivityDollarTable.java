// Stands in for the shared library: the custom_activity_dollar table.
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
@Table(name = "custom_activity_dollar")
public class CustomActivityDollarTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private Date addTime;
    private BigDecimal applyDepositAmount;
    private Integer applyGiveNum;
    private String applyVolume;
    private Long customId;
    private BigDecimal depositAmount;
    private Date displayDate;
    private Date endDate;
    private Date endTime;
    private Date modifyTime;
    private String name;
    private Date startDate;
    private Integer status;
    private Long agentId;
    private BigDecimal balance;
    @Column(name = "c_id")
    private Long CId;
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
