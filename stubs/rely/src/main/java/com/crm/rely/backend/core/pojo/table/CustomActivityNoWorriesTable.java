// Stands in for the shared library: the custom_activity_no_worries table.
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
@Table(name = "custom_activity_no_worries")
public class CustomActivityNoWorriesTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer activityStatus;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long agentId;
    private Date approveTime;
    @Column(name = "c_id")
    private Long CId;
    private BigDecimal compensateAmount;
    private Integer compensateStatus;
    private Date compensateTime;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Long login;
    private Integer loginType;
    private Date modifyTime;
    private String name;
    private String note;
    private String platform;
    private Integer realizationBalanceStatus;
    private Integer realizationCreditStatus;
    private Integer revokeStatus;
    private Date revokeTime;
    private Integer status;
}
