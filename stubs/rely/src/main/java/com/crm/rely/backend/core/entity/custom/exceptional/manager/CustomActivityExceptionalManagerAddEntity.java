// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerAddEntity {

    private Long login;
    private String closeFunctions;
}
