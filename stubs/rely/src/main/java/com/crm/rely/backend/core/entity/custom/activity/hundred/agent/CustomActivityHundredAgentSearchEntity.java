// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredAgentSearchEntity extends PageSearchEntity {

    private String stamp;
}
