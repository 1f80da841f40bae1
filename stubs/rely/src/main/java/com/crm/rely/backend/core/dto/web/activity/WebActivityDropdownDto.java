// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity;

import lombok.Data;

@Data
public class WebActivityDropdownDto {

    private Long id;
    private String name;
}
