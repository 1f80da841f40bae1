// Stands in for the shared library: the custom_activity_requite_apply table.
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
@Table(name = "custom_activity_requite_apply")
public class CustomActivityRequiteApplyTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;
    private Long agentId;
    private BigDecimal amount;
    private Date approveTime;
    private BigDecimal balance;
    @Column(name = "c_id")
    private Long CId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private BigDecimal depositAmount;
    private Integer endStatus;
    private Date endTime;
    private Date initTime;
    private Long login;
    private String name;
    private String platform;
    private String requiteVoucherUrl;
    private Integer status;
    private String serial;
}
