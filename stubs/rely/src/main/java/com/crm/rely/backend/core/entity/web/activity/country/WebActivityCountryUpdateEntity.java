// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.country;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityCountryUpdateEntity {

    private List<String> country;
    private String email;
    private Long id;
}
