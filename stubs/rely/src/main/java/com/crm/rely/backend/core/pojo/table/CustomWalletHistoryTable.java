// Stands in for the shared library: the custom_wallet_history table.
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
@Table(name = "custom_wallet_history")
public class CustomWalletHistoryTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String serial;
    private Integer source;
    private BigDecimal amount;
    @Column(name = "c_id")
    private Long CId;
    private Long customId;
    private String note;
}
