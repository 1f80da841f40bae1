// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.group.type;

import lombok.Data;

@Data
public class WebActivityGroupTypeDto {

    private Long groupType;
    private Long id;
}
