// Stands in for the shared library: a request that names one row by id.
package com.crm.rely.backend.core.entity.base;

import lombok.Data;

@Data
public class SingleLongEntity {

    private Long id;
}
