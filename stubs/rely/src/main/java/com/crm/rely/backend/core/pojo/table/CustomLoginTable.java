// Stands in for the shared library: the custom_login table.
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
@Table(name = "custom_login")
public class CustomLoginTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private Integer creditLoss;
    private String currency;
    private Long customId;
    private Long groupType;
    private Integer leverage;
    private Long login;
    private String platform;
    private Long type;
    private Integer loginStatus;
    private Integer valid;
    private Integer activation;
    private BigDecimal cumulativeAmount;
    private BigDecimal quotaAmount;
    private String closeFunctions;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
