// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredAgentDeleteEntity {

    private List<Long> ids;
}
