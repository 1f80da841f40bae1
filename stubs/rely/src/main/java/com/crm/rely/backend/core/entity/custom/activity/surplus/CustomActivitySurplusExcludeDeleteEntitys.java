// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.surplus;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivitySurplusExcludeDeleteEntitys {

    private List<Long> ids;
}
