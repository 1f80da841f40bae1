// Stands in for the shared library: the paging figures of a paged answer.
package com.crm.rely.backend.core.dto.base;

import com.crm.rely.backend.core.entity.base.PageEntity;
import com.crm.rely.backend.core.entity.base.PageSearchEntity;
import com.crm.rely.backend.util.FormatPage;

import lombok.Data;

@Data
public class PageDto {

    private Integer current;
    private Integer row;
    private Integer total;
    private Integer pages;

    /**
     * The paging figures of a search entity's page for a count of rows.
     */
    public static PageDto format(PageSearchEntity entity, Integer count) {
        PageEntity page = entity == null ? null : entity.getPage();
        return FormatPage.format(page, count);
    }
}
