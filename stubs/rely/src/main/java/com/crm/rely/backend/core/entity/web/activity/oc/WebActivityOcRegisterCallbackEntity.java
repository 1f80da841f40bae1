// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import lombok.Data;

@Data
public class WebActivityOcRegisterCallbackEntity {

    private Long cId;
    private String serial;
}
