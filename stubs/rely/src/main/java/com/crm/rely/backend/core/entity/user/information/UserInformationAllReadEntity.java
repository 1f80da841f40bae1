// Stands in for the shared library.
package com.crm.rely.backend.core.entity.user.information;

import lombok.Data;

@Data
public class UserInformationAllReadEntity {

    private Long userId;
    private String lang;
}
