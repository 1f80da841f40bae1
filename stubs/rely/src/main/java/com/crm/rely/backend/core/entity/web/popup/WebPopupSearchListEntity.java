// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.popup;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebPopupSearchListEntity extends PageSearchEntity {

    private String title;
    private String lang;
    private Date time;
    private Integer valid;
}
