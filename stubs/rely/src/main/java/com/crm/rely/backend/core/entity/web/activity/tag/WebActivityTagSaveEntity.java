// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.tag;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityTagSaveEntity {

    private Long id;
    private String ip;
    private Date time;
    private Long userId;
    private Integer tag;
}
