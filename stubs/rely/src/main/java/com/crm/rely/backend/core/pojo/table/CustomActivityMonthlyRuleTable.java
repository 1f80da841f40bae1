// Stands in for the shared library: the custom_activity_monthly_rule table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_monthly_rule")
public class CustomActivityMonthlyRuleTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
}
