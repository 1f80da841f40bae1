// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity;

import lombok.Data;

@Data
public class WebActivityDropdownEntity {

    private String lang;
}
