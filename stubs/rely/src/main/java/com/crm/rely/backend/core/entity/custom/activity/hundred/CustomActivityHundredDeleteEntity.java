// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredDeleteEntity {

    private List<Long> ids;
}
