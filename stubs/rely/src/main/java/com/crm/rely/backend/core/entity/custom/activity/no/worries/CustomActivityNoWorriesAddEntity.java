// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.no.worries;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityNoWorriesAddEntity {

    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long customId;
    private Long login;
}
