// Stands in for the shared library: the custom_activity_apply table.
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
@Table(name = "custom_activity_apply")
public class CustomActivityApplyTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private String activityImage;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private String advertImage;
    private String advertUrl;
    private Long agentId;
    private String approveDesc;
    private Date approveTime;
    private String approveUser;
    @Column(name = "c_id")
    private Long CId;
    private String closeFunctions;
    private Integer completeStatus;
    private String content;
    private String coverImage;
    private BigDecimal creditLimit;
    private Integer creditLoss;
    private Long customId;
    private Date deliveryTime;
    private Date endTime;
    private Integer fundType;
    private BigDecimal giveAmount;
    private Long groupTypeActivity;
    private Long groupTypeComplete;
    private String hot;
    private String lang;
    private Long login;
    private Long loginType;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private String name;
    private String participationNote;
    private String platform;
    private String seniorSetting;
    private String serial;
    private Date startTime;
    private Integer status;
    private String subTitle;
    private String title;
    private Integer valid;
    private Long pushMessageId;
}
