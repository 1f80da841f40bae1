// Stands in for the shared library: the custom_activity_surplus_rule table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_surplus_rule")
public class CustomActivitySurplusRuleTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private BigDecimal needAmount;
    private Integer level;
    private BigDecimal amount;
    private BigDecimal needVolume;
    private BigDecimal creditAmount;
}
