// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.login.type;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityLoginTypeSaveEntity {

    private Long id;
    private String ip;
    private Date time;
    private Long userId;
    private Long loginType;
}
