// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.country;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityCountryListDto {

    private List<String> country;
    private Long id;
    private String email;
}
