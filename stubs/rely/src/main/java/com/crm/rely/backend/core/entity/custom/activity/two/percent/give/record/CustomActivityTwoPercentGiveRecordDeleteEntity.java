// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give.record;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveRecordDeleteEntity {

    private List<Long> ids;
}
