// Stands in for the shared library: the finance_deposit_give table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "finance_deposit_give")
public class FinanceDepositGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    private Integer depositStatus;
    private String depositTicket;
    private String giveContent;
    private Long login;
    private String platform;
    private String note;
}
