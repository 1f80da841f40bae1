// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity;

import lombok.Data;

@Data
public class ActivityDubaiExhibitionDto {

    private String number;
    private String areaCode;
    private String countryName;
    private String domain;
    private String countryCode;
    private String email;
}
