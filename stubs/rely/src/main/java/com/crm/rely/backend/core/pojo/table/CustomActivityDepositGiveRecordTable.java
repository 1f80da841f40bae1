// Stands in for the shared library: the custom_activity_deposit_give_record table.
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
@Table(name = "custom_activity_deposit_give_record")
public class CustomActivityDepositGiveRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private Long agentId;
    private BigDecimal amount;
    private BigDecimal amountGive;
    @Column(name = "c_id")
    private Long CId;
    private String country;
    private String countryEnName;
    private String countryName;
    private BigDecimal creditInitialAmount;
    private Integer creditStatus;
    private String currency;
    private Long customId;
    private BigDecimal limitAmount;
    private Long login;
    private String name;
    private String platform;
}
