// Stands in for the shared library: the role a back-office session signs in with.
package com.crm.rely.backend.core.constant;

public enum PrefixEnum {
    PREFIX_SALE,
    PREFIX_MARKET
}
