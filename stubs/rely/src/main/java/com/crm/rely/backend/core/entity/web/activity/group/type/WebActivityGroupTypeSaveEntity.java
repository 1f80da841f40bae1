// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.group.type;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityGroupTypeSaveEntity {

    private Long id;
    private String ip;
    private Date time;
    private Long userId;
    private Long groupType;
}
