// Stands in for the shared library: the shared status and type codes.
package com.crm.rely.backend.core.constant;

public class Constants {

    /**
     * Not applied yet (0), applied and waiting for review (1), passed (2), rejected (3): the
     * no-worries rows start at literal 0 and are applied from it, their running state 1 is read
     * as APPLY_STATUS, and its revoke query reads "status in (0,3)" as not applied or rejected.
     */
    public static final Integer APPLY_STATUS = 1;
    public static final Integer PASSED_STATUS = 2;
    public static final Integer REJECTED_STATUS = 3;
    public static final Integer APPLY_REAL_STATUS = 0;

    public static final Integer MANAGER_PENDING_STATUS = 0;
    public static final Integer MANAGER_PROCESSING_STATUS = 1;
    public static final Integer MANAGER_COMPLETED_STATUS = 2;
    public static final Integer MANAGER_FAIL_STATUS = 3;

    /** A give paid as balance. */
    public static final Integer MANAGER_BALANCE = 1;
    /** A give paid as credit. */
    public static final Integer MANAGER_CREDIT = 2;

    public static final Integer CREDIT_LOSS_NO = 0;
}
