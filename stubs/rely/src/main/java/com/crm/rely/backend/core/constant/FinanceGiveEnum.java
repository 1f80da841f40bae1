// Stands in for the shared library: the source of a give that finance records.
package com.crm.rely.backend.core.constant;

public enum FinanceGiveEnum {
    ACTIVITY
}
