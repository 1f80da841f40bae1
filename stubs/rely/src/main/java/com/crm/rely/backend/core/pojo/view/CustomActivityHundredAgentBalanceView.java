// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentTable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredAgentBalanceView extends CustomActivityHundredAgentTable {

    private Double balance;
    private Double credit;
}
