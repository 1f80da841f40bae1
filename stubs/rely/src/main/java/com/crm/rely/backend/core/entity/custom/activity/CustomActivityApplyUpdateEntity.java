// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import lombok.Data;

@Data
public class CustomActivityApplyUpdateEntity {

    private Long id;
}
