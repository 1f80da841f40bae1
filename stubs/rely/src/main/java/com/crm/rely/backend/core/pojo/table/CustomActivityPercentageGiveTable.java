// Stands in for the shared library: the custom_activity_percentage_give table.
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
@Table(name = "custom_activity_percentage_give")
public class CustomActivityPercentageGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    @Column(name = "c_id")
    private Long CId;
    private Long login;
    private String name;
    private String stamp;
    private BigDecimal amount;
    private BigDecimal giveAmount;
    private Integer status;
    private Date addTime;
    private Date applyTime;
    private Date approveTime;
}
