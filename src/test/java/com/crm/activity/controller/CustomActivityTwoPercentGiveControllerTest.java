/*
 * Tests for the two-percent give activity. The constructor hands the shared percent-give tests
 * this activity's URL prefix, give table and activity code. The overrides supply its config code,
 * its withdraw queue and four scheduled jobs as direct service calls. Two tests of its own cover
 * deposits arriving by message and the login check endpoint.
 */
package com.crm.activity.controller;

import com.crm.activity.service.impl.CustomActivityTwoPercentGiveAmountServiceImpl;
import com.crm.activity.service.impl.CustomActivityTwoPercentGiveRecordServiceImpl;
import com.crm.activity.service.impl.CustomActivityTwoPercentGiveServiceImpl;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityTwoPercentGiveControllerTest extends PercentGiveTestBase {

    @Autowired
    private CustomActivityTwoPercentGiveServiceImpl giveService;

    @Autowired
    private CustomActivityTwoPercentGiveRecordServiceImpl recordService;

    @Autowired
    private CustomActivityTwoPercentGiveAmountServiceImpl amountService;

    CustomActivityTwoPercentGiveControllerTest() {
        super("/custom/activity/two/percent/give", "custom_activity_two_percent_give", "CUSTOM_ACTIVITY_TWO_PERCENT");
    }

    @Override
    protected String configCode() {
        return "CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CONFIG_TYPE";
    }

    @Override
    protected String withdrawQueue() {
        return "CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_WITHDRAW";
    }

    /**
     * Each task hook calls a service job directly; the record task, for example, runs
     * automaticGiveAmount.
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

    @Test
    void depositQueueEarnsTheGiveOutsideOtherActivities() throws Exception {
        // A 1000 deposit message credits 100 to the customer's give row.
        giveService.depositGiveAmount("{\"login\":" + LOGIN + ",\"amount\":1000}");
        assertThat(column("", "credit_total_amount", BigDecimal.class)).isEqualByComparingTo("100");

        jdbc.update("DELETE FROM custom_activity_two_percent_give");
        // An active no-worries row for the same customer blocks the give: no row is written and
        // info hides the activity.
        jdbc.update("INSERT INTO custom_activity_no_worries (custom_id, login, activity_status) VALUES (?, 1, 1)", CUSTOM);
        giveService.depositGiveAmount("{\"login\":" + LOGIN + ",\"amount\":1000}");
        assertThat(count("")).isZero();
        post(url("/custom/info"), "{}", customer(agent)).andExpect(jsonPath("$.data.show").value(0));
    }

    @Test
    void loginIsCheckedAgainstTheActivity() throws Exception {
        post(url("/custom/login/info"), "{\"login\":" + LOGIN + "}")
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.useApply").value(1));
        // An unknown login shows nothing, and a missing login is a parameter error.
        post(url("/custom/login/info"), "{\"login\":1}").andExpect(jsonPath("$.data.show").value(0));
        post(url("/custom/login/info"), "{}").andExpect(jsonPath("$.msg").value("parameter_error"));
        // A type 2 login under the same agent is not shown the activity.
        customer(87002, 870002L, agent, 2);
        post(url("/custom/login/info"), "{\"login\":870002}").andExpect(jsonPath("$.data.show").value(0));
    }
}
