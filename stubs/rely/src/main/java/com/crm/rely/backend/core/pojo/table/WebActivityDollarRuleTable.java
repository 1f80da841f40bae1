// Stands in for the shared library: the web_activity_dollar_rule table.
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
@Table(name = "web_activity_dollar_rule")
public class WebActivityDollarRuleTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private BigDecimal centVolume;
    private BigDecimal depositAmount;
    private BigDecimal ecnVolume;
    private BigDecimal rewardAmount;
    private BigDecimal standardVolume;
}
