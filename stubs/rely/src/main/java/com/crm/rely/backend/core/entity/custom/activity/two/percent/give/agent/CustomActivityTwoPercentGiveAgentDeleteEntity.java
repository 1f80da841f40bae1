// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveAgentDeleteEntity {

    private List<Long> ids;
}
