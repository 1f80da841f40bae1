// Stands in for the shared library: the custom_activity_dollar_give table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_dollar_give")
public class CustomActivityDollarGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityDollarId;
    private Date addTime;
    private Long customId;
    private Long ruleId;
    private Integer status;
    private Long activityId;
    private BigDecimal centVolume;
    private BigDecimal depositAmount;
    private BigDecimal ecnVolume;
    private BigDecimal rewardAmount;
    private BigDecimal standardVolume;
}
