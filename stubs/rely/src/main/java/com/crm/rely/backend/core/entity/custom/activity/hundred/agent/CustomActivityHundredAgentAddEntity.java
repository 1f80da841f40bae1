// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityHundredAgentAddEntity {

    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long customId;
    private Long login;
}
