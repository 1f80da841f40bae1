// Stands in for the shared library: the web_activity_custom_deposit_raffle_popup table.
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
@Table(name = "web_activity_custom_deposit_raffle_popup")
public class WebActivityCustomDepositRafflePopupTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String account;
    private BigDecimal amount;
    private String name;
}
