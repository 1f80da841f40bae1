// Stands in for the shared library.
package com.crm.rely.backend.core.entity.activity.baidu;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityBaidu202406ListSearchEntity extends PageSearchEntity {
}
