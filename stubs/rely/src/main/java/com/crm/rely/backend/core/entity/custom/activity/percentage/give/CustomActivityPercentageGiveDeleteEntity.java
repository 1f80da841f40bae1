// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.percentage.give;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityPercentageGiveDeleteEntity {

    private List<Long> ids;
}
