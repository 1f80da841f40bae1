// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.give;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityGiveDeleteEntity {

    private List<Long> ids;
}
