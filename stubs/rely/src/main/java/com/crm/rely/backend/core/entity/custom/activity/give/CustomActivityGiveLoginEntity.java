// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.give;

import lombok.Data;

@Data
public class CustomActivityGiveLoginEntity {

    private Long login;
}
