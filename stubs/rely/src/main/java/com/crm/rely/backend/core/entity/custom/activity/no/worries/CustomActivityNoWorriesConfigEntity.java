// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.no.worries;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityNoWorriesConfigEntity {

    private Date applicationEndTime;
    private Date applicationStartTime;
    private String countrys;
}
