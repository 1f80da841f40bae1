// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityDepositGiveSearchEntity extends PageSearchEntity {

    private String stamp;
    private Long cId;
    private Long login;
    private Integer activityStatus;
}
