// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity;

import lombok.Data;

@Data
public class ActivityDubaiExhibitionCountryConfigDto {

    private String countryCode;
    private String countryName;
}
