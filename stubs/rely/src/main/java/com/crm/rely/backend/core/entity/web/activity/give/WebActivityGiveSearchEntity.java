// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.give;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebActivityGiveSearchEntity extends PageSearchEntity {

    private Long agentId;
    private Long cId;
    private String country;
    private Long ibId;
    private Date time;
    private Integer valid;
}
