// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.popup;

import java.util.List;

import lombok.Data;

@Data
public class WebPopupDeleteEntity {

    private List<Long> ids;
}
