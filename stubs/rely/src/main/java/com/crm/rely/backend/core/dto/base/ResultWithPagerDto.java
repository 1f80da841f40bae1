// Stands in for the shared library: a paged answer, the rows with their paging figures.
package com.crm.rely.backend.core.dto.base;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ResultWithPagerDto<T> extends BaseResultWithPagerDto<T> {

    public static <T> ResultWithPagerDto<T> success(PageDto pager) {
        return success(pager, null);
    }

    /**
     * The rows go out as the data, beside the paging figures.
     */
    @SuppressWarnings("unchecked")
    public static <T> ResultWithPagerDto<T> success(PageDto pager, List<T> rows) {
        ResultWithPagerDto<T> result = new ResultWithPagerDto<>();
        result.setCode(SUCCESS_CODE);
        result.setMsg("success");
        result.setPager(pager);
        result.setData((T) rows);
        return result;
    }
}
