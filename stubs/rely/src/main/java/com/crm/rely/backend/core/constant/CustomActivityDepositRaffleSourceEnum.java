// Stands in for the shared library: where a raffle draw came from, with the code stored for it.
package com.crm.rely.backend.core.constant;

public enum CustomActivityDepositRaffleSourceEnum {
    PAY_DEPOSIT("PAY_DEPOSIT"),
    TASK_LET("TASK_LET"),
    MANAGER("MANAGER");

    private final String code;

    CustomActivityDepositRaffleSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
