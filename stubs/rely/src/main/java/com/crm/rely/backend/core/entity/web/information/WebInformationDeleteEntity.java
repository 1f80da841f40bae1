// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.information;

import java.util.List;

import lombok.Data;

@Data
public class WebInformationDeleteEntity {

    private List<Long> ids;
}
