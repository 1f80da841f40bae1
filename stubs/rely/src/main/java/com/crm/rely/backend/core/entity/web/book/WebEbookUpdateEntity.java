// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.book;

import lombok.Data;

@Data
public class WebEbookUpdateEntity {

    private Long id;
    private Integer valid;
}
