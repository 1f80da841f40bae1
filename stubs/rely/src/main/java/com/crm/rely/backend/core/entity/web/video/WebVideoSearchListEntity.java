// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.video;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebVideoSearchListEntity extends PageSearchEntity {

    private Date endDate;
    private String lang;
    private Date startDate;
    private Date time;
    private Integer valid;
}
