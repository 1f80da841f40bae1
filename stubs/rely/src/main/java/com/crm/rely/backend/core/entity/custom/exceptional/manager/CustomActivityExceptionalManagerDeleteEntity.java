// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerDeleteEntity {

    private List<Long> ids;
}
