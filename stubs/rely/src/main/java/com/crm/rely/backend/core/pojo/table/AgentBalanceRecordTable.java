// Stands in for the shared library: the agent_balance_record table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "agent_balance_record")
public class AgentBalanceRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;
    private Long agentId;
    private Float amount;
    private Integer balanceType;
    private String comment;
    private Integer type;
}
