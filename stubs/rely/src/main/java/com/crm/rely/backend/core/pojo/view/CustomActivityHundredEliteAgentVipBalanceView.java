// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipTable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredEliteAgentVipBalanceView extends CustomActivityHundredEliteAgentVipTable {

    private Double balance;
    private Double credit;
}
