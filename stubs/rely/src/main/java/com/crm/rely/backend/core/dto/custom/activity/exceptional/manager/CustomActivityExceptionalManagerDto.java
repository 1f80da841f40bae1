// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.exceptional.manager;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerDto {

    private Long id;
    private Integer activityStatus;
    private Long agentId;
    private Long cId;
    private String closeFunctions;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Long login;
    private String name;
    private Integer restore;
}
