// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebActivitySearchListEntity extends PageSearchEntity {

    private Date endDate;
    private Date startDate;
}
