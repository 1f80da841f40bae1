// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityValidatedLoginsCloseFunctionEntity {

    private String closeFunction;
    private Long customId;
    private List<Long> logins;
}
