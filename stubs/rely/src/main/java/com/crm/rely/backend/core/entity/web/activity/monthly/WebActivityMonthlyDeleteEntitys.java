// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.monthly;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityMonthlyDeleteEntitys {

    private List<Long> ids;
}
