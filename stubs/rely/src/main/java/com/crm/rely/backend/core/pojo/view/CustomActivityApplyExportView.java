// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityApplyExportView {

    private Long id;
    private String serial;
    private Long customId;
    private Long cId;
    private String name;
    private Long login;
    private String platform;
    private String title;
    private Integer status;
    private Integer completeStatus;
    private BigDecimal giveAmount;
    private Date addTime;
    private String approveUser;
    private Date approveTime;
}
