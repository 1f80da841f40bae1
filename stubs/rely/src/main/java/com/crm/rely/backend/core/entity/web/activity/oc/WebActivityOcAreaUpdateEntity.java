// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import lombok.Data;

@Data
public class WebActivityOcAreaUpdateEntity {

    private CharSequence country;
    private Long id;
}
