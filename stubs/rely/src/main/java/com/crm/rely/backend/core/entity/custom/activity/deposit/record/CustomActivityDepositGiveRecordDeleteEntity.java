// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.record;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityDepositGiveRecordDeleteEntity {

    private List<Long> ids;
}
