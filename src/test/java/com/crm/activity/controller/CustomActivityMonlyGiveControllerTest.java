/*
 * Drives the monthly give activity through its customer and manager endpoints against a real
 * database and a JMS broker. Setup wipes the activity tables and a reserved id range of 7200 to
 * 7299, then seeds config, an IB chain, two customers, one monthly activity spanning the current
 * month with two tiers, and a login for customer 7201. Tests change rows directly with SQL, call
 * endpoints, and then read the monthly give row back column by column. Mails are read as JSON from
 * the EMAIL.NEW queue, and deposit totals come from the mocked financeDepositFeignService.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.activity.ActivityTestSupport;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.jms.ConnectionFactory;
import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityMonlyGiveControllerTest extends ActivityTestSupport {

    private static final String PATH = "/custom/activity/monthly";
    /**
     * Customer ids stay inside 7200 to 7299, which setup deletes from the shared tables, so rows
     * from earlier runs never collide.
     */
    private static final long CUSTOM_ID = 7201L;
    private static final String TOKEN = "monthly-custom";



    @Autowired
    private ConnectionFactory connectionFactory;

    /**
     * Receives from the same broker the application sends mail through; setup builds it for each
     * test.
     */
    private JmsTemplate mails;

    /**
     * Id of the web_activity_monthly row seeded for the current test.
     */
    private Long activityId;

    @BeforeEach
    void data() {
        for (String table : Arrays.asList("custom_activity_monthly_give", "custom_activity_monthly_rule", "web_activity_monthly",
                "custom_activity_give", "custom_activity_surplus_give", "custom_activity_dollar")) {
            jdbc.update("DELETE FROM " + table);
        }
        jdbc.update("DELETE FROM custom_info WHERE id BETWEEN 7200 AND 7299");
        jdbc.update("DELETE FROM user_info WHERE id BETWEEN 7200 AND 7299");
        jdbc.update("DELETE FROM trade_history WHERE custom_id BETWEEN 7200 AND 7299");
        // Only the config rows inserted just below are removed, leaving other codes in sys_config
        // untouched.
        jdbc.update("DELETE FROM sys_config WHERE code LIKE 'CUSTOM_ACTIVITYU_MONTHLY%' OR code = 'CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID'");
        // The login types 2 and 7 decide which trades count toward volume and are also passed to
        // the deposit lookup, as the completion test checks.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITYU_MONTHLY_GIVE', '2020-01-01'), "
                + "('CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID', '91'), ('CUSTOM_ACTIVITYU_MONTHLY_LOGIN_TYPE', '2,7'), "
                + "('CUSTOM_ACTIVITYU_MONTHLY_GIVE_EMAIL', 'boss@h7.test')");
        // The customer's agent 7271 sits under IB 7270.
        jdbc.update("INSERT INTO user_info (id, ib_no, pid) VALUES (7270, 'IB70', 0), (7271, 'IB71', 7270)");
        // Both customers share agent 7271, so both fall under IB70. Customer 7202 with cId 92
        // serves as the second customer in several tests.
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, first_name, last_name, email) VALUES "
                + "(?, 91, 7271, 'MY', 'Bo', 'Tan', 'bo@h7.test'), (7202, 92, 7271, 'MY', 'Cy', 'Ng', 'cy@h7.test')", CUSTOM_ID);
        // The activity covers this month only, whatever day the tests run.
        jdbc.update("INSERT INTO web_activity_monthly (agent_ib_no, start_date, end_date) VALUES ('IB70', ?, ?)",
                DateUtil.getMonthStart(new Date()), DateUtil.getMonthEnd(new Date()));
        activityId = jdbc.queryForObject("SELECT MAX(id) FROM web_activity_monthly", Long.class);
        // Tiers are inserted level 2 first, yet the tier list is expected in level order, so the
        // ordering comes from the endpoint and not from insertion.
        jdbc.update("INSERT INTO custom_activity_monthly_rule (activity_id, level, need_volume, need_amount) VALUES "
                + "(?, 2, 10, 5000), (?, 1, 5, 1000)", activityId, activityId);
        login(TOKEN, "{\"customInfo\":{\"id\":" + CUSTOM_ID + ",\"cId\":91,\"country\":\"MY\"}}");
        // A 50 ms timeout drains leftover mails quickly. The 5000 ms timeout set afterwards gives
        // mail() time to wait for the message sent by the call under test.
        mails = new JmsTemplate(connectionFactory);
        mails.setReceiveTimeout(50);
        while (mails.receive("EMAIL.NEW") != null) {
            // Mails of earlier tests.
        }
        mails.setReceiveTimeout(5000);
    }

    private JSONObject mail() throws Exception {
        // If no mail arrives within the timeout, receive returns null and the cast result throws,
        // failing the test.
        return JSON.parseObject(((TextMessage) mails.receive("EMAIL.NEW")).getText());
    }

    /**
     * Returns the highest give id, which is the row the successful add just created, since setup
     * emptied the table.
     */
    private Long join(String token) throws Exception {
        post(PATH + "/custom/add", "{}", token).andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_monthly_give", Long.class);
    }

    /**
     * The login column is fixed at 1; rows are told apart by customer, cId, platform, login type,
     * volume and close time.
     */
    private void trade(long customId, long cId, String platform, long loginType, double volume, Date closeTime) {
        jdbc.update("INSERT INTO trade_history (login, platform, custom_id, c_id, login_type, volume, close_time) VALUES (1, ?, ?, ?, ?, ?, ?)",
                platform, customId, cId, loginType, volume, closeTime);
    }

    /**
     * Returns the raw JDBC value, so assertions compare against Integer, Long, String or
     * BigDecimal as each column maps.
     */
    private Object column(Long id, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM custom_activity_monthly_give WHERE id = ?", Object.class, id);
    }

    @Test
    void customerChecksTheActivityAndItsTiers() throws Exception {
        // show is 1 because the customer's agent chain reaches IB70, the activity's IB.
        post(PATH + "/custom/info", "{}", TOKEN)
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.customApply").value(1))
                .andExpect(jsonPath("$.data.id").value(activityId));
        post(PATH + "/custom/amount/level", "{}", TOKEN)
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].level").value(1))
                .andExpect(jsonPath("$.data[1].needAmount").value(5000));
    }

    @Test
    void theActivityIsShownOnlyUnderItsIbsAndToCustomersFreeOfOtherActivities() throws Exception {
        // An activity tied to an IB outside the chain is hidden.
        jdbc.update("UPDATE web_activity_monthly SET agent_ib_no = 'IB99'");
        post(PATH + "/custom/info", "{}", TOKEN).andExpect(jsonPath("$.data.show").value(0));
        // Listing IB70 among the excluded IBs hides the activity as well, even with no agent IB
        // set.
        jdbc.update("UPDATE web_activity_monthly SET agent_ib_no = NULL, exclude_ib_no = 'IB98,IB70'");
        post(PATH + "/custom/info", "{}", TOKEN).andExpect(jsonPath("$.data.show").value(0));
        jdbc.update("UPDATE web_activity_monthly SET exclude_ib_no = NULL");
        // A running dollar activity keeps the customer out; a cId not listed gets the plain answer.
        jdbc.update("INSERT INTO custom_activity_dollar (custom_id, status) VALUES (?, 1)", CUSTOM_ID);
        post(PATH + "/custom/info", "{}", TOKEN)
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.customApply").value(0));
        // The running dollar activity also blocks joining, not just the apply flag.
        post(PATH + "/custom/add", "{}", TOKEN).andExpect(jsonPath("$.msg").value("custom_is_participate_activity"));
        login("monthly-other", "{\"customInfo\":{\"id\":" + CUSTOM_ID + ",\"cId\":93}}");
        // Same customer under cId 93, which is not the 91 configured in
        // CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID.
        post(PATH + "/custom/info", "{}", "monthly-other").andExpect(jsonPath("$.data").value(false));
        jdbc.update("DELETE FROM custom_activity_dollar");
        post(PATH + "/custom/info", "{}", "monthly-other").andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void customerJoinsListsAndCancels() throws Exception {
        // A surplus give that ended this month moves the start of the count to its end.
        Date surplusEnd = DateUtil.getPureDate(new Date());
        jdbc.update("INSERT INTO custom_activity_surplus_give (custom_id, status, end_time) VALUES (?, 2, ?)", CUSTOM_ID, surplusEnd);
        Long id = join(TOKEN);
        assertThat(column(id, "status")).isEqualTo(1);
        assertThat(column(id, "activity_id")).isEqualTo(activityId);
        assertThat(column(id, "c_id")).isEqualTo(91L);
        assertThat(column(id, "name")).isEqualTo("Bo Tan");
        // The count starts at the surplus give's end time, today at midnight, rather than at the
        // month start.
        assertThat(column(id, "start_time").toString()).startsWith(DateUtil.formatTime(surplusEnd));
        assertThat((String) column(id, "serial")).startsWith("AM");

        // A second join while a row is open is refused.
        post(PATH + "/custom/add", "{}", TOKEN).andExpect(jsonPath("$.msg").value("custom_is_participate_activity"));
        post(PATH + "/custom/search/list", "{}", TOKEN)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].endDate").value(DateUtil.formatDate(DateUtil.getMonthEnd(new Date()))));
        login("monthly-second", "{\"customInfo\":{\"id\":7202,\"cId\":92}}");
        // A customer cannot cancel another customer's row; the status is left at 1.
        post(PATH + "/custom/cancel", "{\"id\":" + id + "}", "monthly-second").andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(column(id, "status")).isEqualTo(1);
        post(PATH + "/custom/cancel", "{\"id\":" + id + "}", TOKEN).andExpect(jsonPath("$.code").value(200));
        // Cancelling moves the status to 3, and a second cancel is refused.
        assertThat(column(id, "status")).isEqualTo(3);
        post(PATH + "/custom/cancel", "{\"id\":" + id + "}", TOKEN).andExpect(jsonPath("$.msg").value("custom is not cancel"));
        // Manager cancel of an unknown id reports info_not_found.
        post(PATH + "/manager/cancel", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerCompletesARowAndTheCustomerClaimsItsReward() throws Exception {
        Long id = join(TOKEN);
        // Counted volume is 6 + 6 = 12. The type-1 trade is outside the configured login types 2
        // and 7, and the 100-lot trade closed last month.
        trade(CUSTOM_ID, 91, "MT4", 2, 6, new Date());
        trade(CUSTOM_ID, 91, "MT5", 7, 6, new Date());
        trade(CUSTOM_ID, 91, "MT4", 1, 100, new Date());
        trade(CUSTOM_ID, 91, "MT4", 2, 100, DateUtil.addMonth(new Date(), -1));
        when(financeDepositFeignService.getMonthlyDepositAmount(any())).thenReturn(BaseResultDto.success(new BigDecimal("3000")));
        // Applying for a reward before the row is complete is refused.
        post(PATH + "/custom/give/apply", "{\"id\":" + id + "}", TOKEN).andExpect(jsonPath("$.msg").value("custom is not apply give"));

        post(PATH + "/manager/complete", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<CustomActivityMonthlyGiveAmountEntity> asked = ArgumentCaptor.forClass(CustomActivityMonthlyGiveAmountEntity.class);
        verify(financeDepositFeignService).getMonthlyDepositAmount(asked.capture());
        assertThat(asked.getValue().getCustomId()).isEqualTo(CUSTOM_ID);
        assertThat(asked.getValue().getLoginTypes()).containsExactly(2L, 7L);
        assertThat(column(id, "status")).isEqualTo(2);
        // Level 1 follows from 12 lots and 3000 deposited: tier 2 needs 10 lots and 5000, so only
        // tier 1 (5 lots, 1000) is met.
        assertThat(column(id, "level")).isEqualTo(1);
        assertThat((BigDecimal) column(id, "complete_volume")).isEqualByComparingTo("12");
        assertThat(mail().getString("templateName")).isEqualTo("CUSTOM_ACTIVITY_MONTHLY_GIVE_SUCCESS_EN");
        // Completing an already completed row is refused.
        post(PATH + "/manager/complete", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("table is not complete"));

        login("monthly-second", "{\"customInfo\":{\"id\":7202,\"cId\":92}}");
        // The other customer can neither list nor claim this reward, and give_status stays 1.
        post(PATH + "/custom/give/list", "{\"id\":" + id + "}", "monthly-second").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(PATH + "/custom/give/apply", "{\"id\":" + id + ",\"giveName\":\"Watch\"}", "monthly-second").andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(column(id, "give_status")).isEqualTo(1);
        post(PATH + "/custom/give/list", "{\"id\":" + id + "}", TOKEN)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].needVolume").value(5));
        // Applying sets give_status to 2 and mails the manager address from
        // CUSTOM_ACTIVITYU_MONTHLY_GIVE_EMAIL with the chosen gift name.
        post(PATH + "/custom/give/apply", "{\"id\":" + id + ",\"giveName\":\"Watch\"}", TOKEN).andExpect(jsonPath("$.code").value(200));
        assertThat(column(id, "give_status")).isEqualTo(2);
        JSONObject managerMail = mail();
        assertThat(managerMail.getString("users")).isEqualTo("boss@h7.test");
        assertThat(managerMail.getJSONObject("map").getString("V_GIVE_NAME_V")).isEqualTo("Watch");

        // Confirming stores the logistics order, sets give_status to 3 and mails the customer; a
        // second confirm is refused.
        post(PATH + "/manager/confirm", "{\"id\":" + id + ",\"logisticsOrder\":\"SF1\"}").andExpect(jsonPath("$.code").value(200));
        assertThat(column(id, "give_status")).isEqualTo(3);
        assertThat(column(id, "logistics_order")).isEqualTo("SF1");
        assertThat(mail().getString("templateName")).isEqualTo("CUSTOM_ACTIVITY_MONTHLY_GIVE_CONFIRM_EN");
        post(PATH + "/manager/confirm", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("custom apply is not confirm"));

        // Reimbursing sets reimburse_status to 1, and repeating it is refused.
        post(PATH + "/manager/reimburse", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(column(id, "reimburse_status")).isEqualTo(1);
        post(PATH + "/manager/reimburse", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("table is not reimburse"));
    }

    @Test
    void dailyTaskRecomputesRunningRowsAndClosesEndedOnes() throws Exception {
        Long running = join(TOKEN);
        login("monthly-second", "{\"customInfo\":{\"id\":7202,\"cId\":92}}");
        Long ended = join("monthly-second");
        // Setting the end date to yesterday makes this row one the daily task should close.
        jdbc.update("UPDATE custom_activity_monthly_give SET end_date = ? WHERE id = ?", DateUtil.addDate(new Date(), -1), ended);
        trade(CUSTOM_ID, 91, "MT4", 2, 3, new Date());
        when(financeDepositFeignService.getMonthlyDepositAmount(any())).thenReturn(BaseResultDto.success(new BigDecimal("100")));

        // The running row keeps status 1. Its 3 lots and 100 deposit fall below tier 1 (5 lots,
        // 1000), while the task still stores both figures.
        mvc.perform(get(PATH + "/monthlyGiveCompleteTask/1")).andExpect(jsonPath("$.code").value(200));
        assertThat(column(running, "status")).isEqualTo(1);
        assertThat((BigDecimal) column(running, "complete_volume")).isEqualByComparingTo("3");
        assertThat((BigDecimal) column(running, "deposit_amount")).isEqualByComparingTo("100");
        // The ended row gets status 4, and a mail goes to customer 7202's address.
        assertThat(column(ended, "status")).isEqualTo(4);
        assertThat(mail().getString("users")).isEqualTo("cy@h7.test");
    }

    @Test
    void managerListsExportsAndComputesAMonthForCIds() throws Exception {
        join(TOKEN);
        login("monthly-second", "{\"customInfo\":{\"id\":7202,\"cId\":92}}");
        join("monthly-second");
        // With one row per page, the total still reports both rows.
        post(PATH + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)));
        post(PATH + "/manager/search/list", "{\"cIds\":[92]}").andExpect(jsonPath("$.data[0].customId").value(7202));
        // The export for this month returns both joined rows as a bare JSON array.
        post(PATH + "/manager/export", "{\"month\":\"" + DateUtil.format("yyyy-MM", new Date()) + "\"}").andExpect(jsonPath("$", hasSize(2)));

        // 91 and 92 joined this month and 95's dollar activity runs in it: only 93 and 94 are computed.
        jdbc.update("INSERT INTO custom_activity_dollar (custom_id, c_id, status, add_time, start_date, end_date) "
                + "VALUES (7295, 95, 2, NOW(), NOW(), NOW() + INTERVAL 3 MONTH)");
        trade(7293, 93, "MT4", 2, 8, new Date());
        trade(7293, 93, "MT5", 7, 4, new Date());
        // Only cId 93 has a deposit, so 94 is looked up but gets no amount.
        when(financeDepositFeignService.getMonthlyDepositAmountByCIds(any())).thenReturn(BaseResultDto.success(Collections.singletonMap(93L, new BigDecimal("6000"))));
        // The first row is cId 93: 8 + 4 = 12 lots and 6000 deposited meet tier 2 (10 lots, 5000).
        // The second row is cId 94, with no trades and no deposit, so its amount is 0 and it has
        // no level.
        post(PATH + "/manager/import/list", "{\"month\":\"" + DateUtil.format("yyyy-MM", new Date()) + "\",\"cIds\":[91,92,93,94,95]}")
                .andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[0].level").value(2))
                .andExpect(jsonPath("$[0].completeVolume").value(12))
                .andExpect(jsonPath("$[1].depositAmount").value(0))
                .andExpect(jsonPath("$[1].level").doesNotExist());
        // A month with no activity row is answered with info_not_found.
        post(PATH + "/manager/import/list", "{\"month\":\"1999-01\",\"cIds\":[93]}").andExpect(jsonPath("$.msg", startsWith("info_not_found")));
    }
}
