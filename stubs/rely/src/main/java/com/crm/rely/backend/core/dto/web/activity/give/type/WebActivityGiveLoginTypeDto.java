// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.give.type;

import lombok.Data;

@Data
public class WebActivityGiveLoginTypeDto {

    private Long id;
    private Long loginType;
}
