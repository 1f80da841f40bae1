// Stands in for the shared library.
package com.crm.rely.backend.core.entity.activity;

import lombok.Data;

@Data
public class ActivityDubaiExhibitionAddEntity {

    private String countryCode;
    private String email;
}
