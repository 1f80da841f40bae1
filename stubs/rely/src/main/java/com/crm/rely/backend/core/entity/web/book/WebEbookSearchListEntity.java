// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.book;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebEbookSearchListEntity extends PageSearchEntity {

    private Date endDate;
    private String lang;
    private Date startDate;
    private Integer valid;
}
