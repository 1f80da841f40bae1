// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.live;

import java.util.List;

import lombok.Data;

@Data
public class WebLiveInstructorDeleteEntity {

    private List<Long> ids;
}
