// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebActivitySearchEntity extends PageSearchEntity {

    private String country;
    private String lang;
    private Integer tag;
    private Integer valid;
}
