// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcUpdateEntity {

    private Long allocationAgentId;
    private List<Long> ids;
    private Integer status;
}
