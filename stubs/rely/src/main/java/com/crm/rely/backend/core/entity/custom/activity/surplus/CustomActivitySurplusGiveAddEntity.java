// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.surplus;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivitySurplusGiveAddEntity {

    private Date addTime;
    private Long cId;
    private Long customId;
    private Integer level;
    private Long login;
    private String platform;
}
