// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class CustomActivityGiveRecordView {

    private Long activityId;
    private Long agentId;
    private Float balance;
    private Long cId;
    private Float credit;
    private Integer creditStatus;
    private String currency;
    private Long customId;
    private Long login;
    private String name;
    private String platform;
}
