// Stands in for the shared library: a result that carries paging figures beside its data.
package com.crm.rely.backend.core.dto.base;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BaseResultWithPagerDto<T> extends BaseResultDto<T> {

    private PageDto pager;

    public BaseResultWithPagerDto(Integer code, String msg, PageDto pager) {
        this(code, msg, pager, null);
    }

    public BaseResultWithPagerDto(Integer code, String msg, PageDto pager, T data) {
        setCode(code);
        setMsg(msg);
        setData(data);
        this.pager = pager;
    }
}
