// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.country;

import lombok.Data;

@Data
public class WebActivityCountryAddEntity {

    private CharSequence country;
    private String email;
}
