// Stands in for the shared library: turns a page asked for and a row count into paging figures.
package com.crm.rely.backend.util;

import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.entity.base.PageEntity;

public class FormatPage {

    public static PageDto format(PageEntity page, Integer count) {
        int total = count == null ? 0 : count;
        PageDto dto = new PageDto();
        dto.setTotal(total);
        if (page == null || page.getRow() == null || page.getRow() <= 0) {
            dto.setCurrent(1);
            dto.setRow(total);
            dto.setPages(total > 0 ? 1 : 0);
            return dto;
        }
        dto.setCurrent(page.getCurrent() == null || page.getCurrent() < 1 ? 1 : page.getCurrent());
        dto.setRow(page.getRow());
        dto.setPages((total + page.getRow() - 1) / page.getRow());
        return dto;
    }
}
