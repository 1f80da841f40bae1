// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.monthly;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityMonthlyGiveSearcherEntity extends PageSearchEntity {

    private List<Long> cIds;
    private Long customId;
    private String month;
}
