// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.live;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebLiveInstructorSearchListEntity extends PageSearchEntity {

    private String name;
}
