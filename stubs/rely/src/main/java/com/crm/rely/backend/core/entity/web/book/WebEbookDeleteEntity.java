// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.book;

import java.util.List;

import lombok.Data;

@Data
public class WebEbookDeleteEntity {

    private List<Long> ids;
}
