// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.no.worries;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityNoWorriesDeleteEntity {

    private List<Long> ids;
}
