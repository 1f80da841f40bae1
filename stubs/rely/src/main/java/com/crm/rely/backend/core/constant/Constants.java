// Stands in for the shared library: the shared status and type codes.
package com.crm.rely.backend.core.constant;

public class Constants {

    /** An application waiting for review. */
    public static final Integer APPLY_STATUS = 0;
    public static final Integer PASSED_STATUS = 1;
    public static final Integer REJECTED_STATUS = 2;
    /** An application waiting for its realization to be reviewed. */
    public static final Integer APPLY_REAL_STATUS = 3;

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
