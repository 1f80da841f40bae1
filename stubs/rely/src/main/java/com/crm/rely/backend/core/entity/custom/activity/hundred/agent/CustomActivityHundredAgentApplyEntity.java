// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import lombok.Data;

@Data
public class CustomActivityHundredAgentApplyEntity {

    private Long id;

    private Long customId;
}
