// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveLoginEntity {

    private Long login;
}
