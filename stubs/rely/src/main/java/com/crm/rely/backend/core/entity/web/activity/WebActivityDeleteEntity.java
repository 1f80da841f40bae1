// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDeleteEntity {

    private List<Long> ids;
}
