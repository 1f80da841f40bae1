// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcAreaAddEntity {

    private List<String> country;
}
