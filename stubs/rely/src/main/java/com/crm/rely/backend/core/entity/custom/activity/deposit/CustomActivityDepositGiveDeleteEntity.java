// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityDepositGiveDeleteEntity {

    private List<Long> ids;
}
