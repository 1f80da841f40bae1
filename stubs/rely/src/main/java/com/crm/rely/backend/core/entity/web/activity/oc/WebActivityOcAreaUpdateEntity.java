// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcAreaUpdateEntity {

    private List<String> country;
    private Long id;
}
