// Stands in for the shared library: the custom_activity_give_amount table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_give_amount")
public class CustomActivityGiveAmountTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private BigDecimal balance;
    private Integer balanceStatus;
    private BigDecimal credit;
    private Integer creditStatus;
    private String currency;
    private Long customId;
    private Long login;
    private Long activityId;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private String name;
    private String platform;
}
