// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentDeleteEntity {

    private List<Long> ids;
}
