// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.close.function;

import lombok.Data;

@Data
public class WebActivityCloseFunctionDto {

    private String closeFunction;
    private Long id;
}
