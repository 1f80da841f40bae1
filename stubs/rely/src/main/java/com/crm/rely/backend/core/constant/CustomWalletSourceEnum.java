// Stands in for the shared library: the source of a wallet movement, with the code stored for it.
package com.crm.rely.backend.core.constant;

public enum CustomWalletSourceEnum {
    CASHBACK(1),
    INTERESTRATE(2);

    private final Integer code;

    CustomWalletSourceEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
