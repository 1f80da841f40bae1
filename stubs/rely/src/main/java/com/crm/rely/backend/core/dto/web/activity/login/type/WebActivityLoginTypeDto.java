// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.login.type;

import lombok.Data;

@Data
public class WebActivityLoginTypeDto {

    private Long id;
    private Long loginType;
}
