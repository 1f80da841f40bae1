// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.video;

import java.util.List;

import lombok.Data;

@Data
public class WebVideoDeleteEntity {

    private List<Long> ids;
}
