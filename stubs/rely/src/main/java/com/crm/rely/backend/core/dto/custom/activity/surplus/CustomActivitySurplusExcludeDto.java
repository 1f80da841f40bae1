// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.surplus;

import lombok.Data;

@Data
public class CustomActivitySurplusExcludeDto {

    private Long id;
    private Long login;
}
