// Stands in for the shared library.
package com.crm.rely.backend.core.entity.activity;

import lombok.Data;

@Data
public class ActivityDubaiExhibitionAddEntity {

    private String areaCode;
    private String number;
    private String countryName;
    private String countryCode;
    private String email;
}
