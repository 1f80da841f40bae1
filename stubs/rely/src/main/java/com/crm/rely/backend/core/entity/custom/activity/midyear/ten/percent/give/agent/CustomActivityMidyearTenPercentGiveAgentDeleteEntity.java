// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveAgentDeleteEntity {

    private List<Long> ids;
}
