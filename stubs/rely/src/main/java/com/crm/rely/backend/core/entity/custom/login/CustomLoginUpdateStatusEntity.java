// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.login;

import java.util.List;

import lombok.Data;

@Data
public class CustomLoginUpdateStatusEntity {

    private Integer loginStatus;
    private List<Long> logins;
    private Integer valid;
}
