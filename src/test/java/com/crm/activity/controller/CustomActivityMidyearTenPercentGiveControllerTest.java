/*
 * Adapts PercentGiveTestBase to the midyear ten-percent give activity. The constructor passes the
 * activity's URL root, table name and activity code, and the overrides name its config code and
 * withdraw queue. They also map the four task hooks onto the automatic jobs of the give, record
 * and amount services.
 */
package com.crm.activity.controller;

import com.crm.activity.service.impl.CustomActivityMidyearTenPercentGiveAmountServiceImpl;
import com.crm.activity.service.impl.CustomActivityMidyearTenPercentGiveRecordServiceImpl;
import com.crm.activity.service.impl.CustomActivityMidyearTenPercentGiveServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;

class CustomActivityMidyearTenPercentGiveControllerTest extends PercentGiveTestBase {

    @Autowired
    private CustomActivityMidyearTenPercentGiveServiceImpl giveService;

    @Autowired
    private CustomActivityMidyearTenPercentGiveRecordServiceImpl recordService;

    @Autowired
    private CustomActivityMidyearTenPercentGiveAmountServiceImpl amountService;

    /**
     * Argument order follows the base constructor: endpoint root, activity table, then activity
     * code.
     */
    CustomActivityMidyearTenPercentGiveControllerTest() {
        super("/custom/activity/midyear/ten/percent/give", "custom_activity_midyear_ten_percent_give", "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT");
    }

    @Override
    protected String configCode() {
        return "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CONFIG_TYPE";
    }

    @Override
    protected String withdrawQueue() {
        return "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_WITHDRAW";
    }

    /**
     * Each hook calls one automatic service job directly, so a test can run that job on demand.
     */
    @Override
    protected void recordTask() throws Exception {
        recordService.automaticGiveAmount();
    }

    @Override
    protected void endTask() throws Exception {
        giveService.automaticActivityEnd();
    }

    @Override
    protected void zeroTask() throws Exception {
        recordService.automaticZero();
    }

    @Override
    protected void amountTask() throws Exception {
        amountService.automaticAmount();
    }
}
