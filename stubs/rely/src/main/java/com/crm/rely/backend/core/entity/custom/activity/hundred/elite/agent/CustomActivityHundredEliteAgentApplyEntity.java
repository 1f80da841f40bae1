// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentApplyEntity {

    private Long customId;
    private Long id;
}
