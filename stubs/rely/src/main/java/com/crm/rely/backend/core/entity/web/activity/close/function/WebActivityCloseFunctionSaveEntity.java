// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.close.function;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityCloseFunctionSaveEntity {

    private Long id;
    private String ip;
    private Date time;
    private Long userId;
    private String closeFunction;
}
