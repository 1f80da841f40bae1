// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveDeleteEntity {

    private List<Long> ids;
}
