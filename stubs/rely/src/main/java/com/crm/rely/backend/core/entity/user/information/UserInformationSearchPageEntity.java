// Stands in for the shared library.
package com.crm.rely.backend.core.entity.user.information;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UserInformationSearchPageEntity extends PageSearchEntity {

    private Long userId;
    private String lang;
}
