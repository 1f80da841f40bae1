// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.give.record;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityGiveRecordDeleteEntity {

    private List<Long> ids;
}
