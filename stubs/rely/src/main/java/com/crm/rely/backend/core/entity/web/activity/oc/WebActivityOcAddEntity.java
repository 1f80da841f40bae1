// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import lombok.Data;

@Data
public class WebActivityOcAddEntity {

    private String email;
    private String name;
    private String phone;
    private String country;
}
