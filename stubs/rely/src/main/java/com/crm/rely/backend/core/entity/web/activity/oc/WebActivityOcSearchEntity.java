// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebActivityOcSearchEntity extends PageSearchEntity {

    private List<String> countrys;
    private String userEmail;
}
