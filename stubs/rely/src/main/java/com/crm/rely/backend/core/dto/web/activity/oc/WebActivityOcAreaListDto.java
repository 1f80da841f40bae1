// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcAreaListDto {

    private List<String> country;
    private Long id;
}
