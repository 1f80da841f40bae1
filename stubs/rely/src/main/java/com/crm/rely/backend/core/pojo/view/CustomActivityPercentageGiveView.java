// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityPercentageGiveView {

    private Long id;
    private Long customId;
    private Long cId;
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
