// Stands in for the shared library: what every paged search entity shares; no page means all rows.
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

@Data
public class PageSearchEntity {

    private PageEntity page;
}
