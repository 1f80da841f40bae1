// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.surplus;

import lombok.Data;

@Data
public class CustomActivitySurplusExcludeAddEntity {

    private Long login;
}
