// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityApplyAddEntity {

    private Long activityId;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long cId;
    private Long customId;
    private Long login;
    private String participationNote;
}
