// Stands in for the shared library: the page asked for, its number (from 1) and its row count.
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

@Data
public class PageEntity {

    private Integer current;
    private Integer row;
}
