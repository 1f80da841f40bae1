// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.monthly;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityMonthlyGiveAddEntity {

    private Date addTime;
    private Long cId;
    private Long customId;
}
