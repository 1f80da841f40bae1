// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveDeleteEntity {

    private List<Long> ids;
}
