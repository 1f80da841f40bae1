// Stands in for the shared library.
package com.crm.rely.backend.core.entity.user.information;

import lombok.Data;

@Data
public class UserInformationReadEntity {

    private Long userId;
    private Long webInformationId;
}
