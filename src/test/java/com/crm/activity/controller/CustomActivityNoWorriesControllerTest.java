/*
 * Integration tests for the no-worries activity, driving its endpoints through post() and calling
 * the service's compensate and revoke jobs directly. configure() seeds three users, lists agent 50
 * and opens the application window with window(), which some tests later narrow. row() builds a
 * customer, an MT4 account and an activity row in one call, so the job and manager tests can skip
 * the join flow. Asynchronous steps are checked by sending a reply with answer() and then awaiting
 * a column of the row, while lastAdds() exposes the deposit-give batch sent last.
 */
package com.crm.activity.controller;

import com.crm.activity.HundredTestSupport;
import com.crm.activity.service.impl.CustomActivityNoWorriesServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityNoWorriesControllerTest extends HundredTestSupport {

    /**
     * Base path of the controller; each request appends an endpoint such as /custom/info or
     * /manager/cancel.
     */
    private static final String URL = "/custom/activity/no/worries";

    @Autowired
    private CustomActivityNoWorriesServiceImpl service;

    @BeforeEach
    void configure() {
        // The stamps matter to the export test: a sale whose stamp is N1 sees rows under agent 51
        // (stamp N1X) but not under agent 60 (stamp M2).
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (50, 'N1'), (51, 'N1X'), (60, 'M2')");
        // Agent 50 is the only row in the agent table, yet customers under agent 51 join in the
        // tests below while those under agent 60 are refused.
        jdbc.update("INSERT INTO custom_activity_no_worries_agent (agent_id) VALUES (50)");
        // The far end date keeps every test inside the application window unless it calls window()
        // itself.
        window("2099-01-01 00:00:00");
    }

    private void window(String end) {
        // Clearing sys_config first leaves exactly one config row, so a second window() call
        // replaces the window rather than adding another row.
        jdbc.update("DELETE FROM sys_config");
        // CN customers join, while a US customer is refused in the agent test, so this country
        // list does not admit its members.
        config("ACTIVITY_NO_WORRIES_CONFIG_TYPE", "{\"countrys\":\"US\",\"applicationStartTime\":\"2020-01-01 00:00:00\","
                + "\"applicationEndTime\":\"" + end + "\"}");
    }

    /**
     * A row of the customer's login 1000 + id: compensated by the amount when it is not null.
     */
    private Long row(long id, int status, Integer compensated, String revokeTime) {
        // Customer id with agent 51 and country CN, one of the pairs the join test shows to be
        // accepted.
        customer(id, 51L, "CN");
        // The compensation tests read as 100 minus equity: equity 40 yields 60 and 72.3 yields
        // 27.7.
        account(id, 1000 + id, 5, 3, 100, 0);
        // revokeTime is pasted into the SQL rather than bound, so callers pass an expression such
        // as "NOW() + INTERVAL 30 DAY". A non-null amount also marks compensate_status as
        // MANAGER_COMPLETED_STATUS, while null leaves 0 (not compensated).
        jdbc.update("INSERT INTO custom_activity_no_worries (custom_id, c_id, login, platform, status, activity_status, compensate_status, "
                        + "compensate_amount, compensate_time, revoke_status, revoke_time, realization_credit_status, realization_balance_status, "
                        + "country) VALUES (?, ?, ?, 'MT4', ?, 1, ?, ?, NOW() - INTERVAL 1 DAY, 0, " + revokeTime + ", 0, 0, 'CN')",
                id, id + 1000, 1000 + id, status, compensated == null ? 0 : Constants.MANAGER_COMPLETED_STATUS, compensated);
        // Looking up by custom_id works because each test gives its rows distinct customer ids.
        return jdbc.queryForObject("SELECT id FROM custom_activity_no_worries WHERE custom_id = ?", Long.class, id);
    }

    /**
     * Reads the whole row by primary key so assertions can check several columns at once.
     */
    private Map<String, Object> row(Long id) {
        return row("custom_activity_no_worries", id);
    }

    @Test
    void customerJoinsWithAGuaranteedLogin() throws Exception {
        String token = customer(1, 51L, "CN");
        account(1, 1001, 5, 3, 150, 0);
        account(1, 1002, 5, 3, 50, 0);
        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data").value(true));
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.data[*].login", contains(1001)));
        post(URL + "/custom/apply/activity", "{\"login\":1002}", token).andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/custom/apply/activity", "{\"login\":1001}", token).andExpect(jsonPath("$.code").value(200));

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM custom_activity_no_worries");
        assertThat(row).containsEntry("login", 1001L).containsEntry("login_type", 5).containsEntry("activity_status", 1)
                .containsEntry("compensate_status", 0).containsEntry("name", "LeeAnn");
        assertThat(row.get("status")).isEqualTo(Constants.APPLY_REAL_STATUS);
        assertThat(row.get("revoke_status")).isEqualTo(Constants.MANAGER_PENDING_STATUS);
        // Integer division truncates the millisecond gap to whole days, so 36 means the revoke
        // time lies 36 to 37 days ahead.
        long days = (((Timestamp) row.get("revoke_time")).getTime() - System.currentTimeMillis()) / 3600000 / 24;
        assertThat(days).isEqualTo(36);
        // Once joined, /custom/info returns the joined row instead of true, and listing logins
        // again fails with activity_apply_exist_error.
        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.login").value(1001));
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
    }

    @Test
    void onlyCustomersOfTheListedAgentsOutsideOtherActivitiesJoinInTheWindow() throws Exception {
        String stranger = customer(2, 60L, "CN");
        account(2, 2001, 5, 3, 150, 0);
        post(URL + "/custom/info", "{}", stranger).andExpect(jsonPath("$.data").value(false));
        post(URL + "/custom/apply/activity", "{\"login\":2001}", stranger).andExpect(jsonPath("$.msg").value("not_permit"));

        String busy = customer(3, 50L, "CN");
        account(3, 3001, 5, 3, 150, 0);
        jdbc.update("INSERT INTO custom_activity_give (custom_id, login, activity_status) VALUES (3, 3001, 2)");
        post(URL + "/custom/apply/activity", "{\"login\":3001}", busy).andExpect(jsonPath("$.msg").value("not_permit"));
        // Removing the give row leaves the window as the only reason the later requests from this
        // customer fail.
        jdbc.update("DELETE FROM custom_activity_give");

        post(URL + "/custom/info", "{}", customer(4, 50L, "US")).andExpect(jsonPath("$.data").value(false));

        // With the window ended, info turns false and applying fails with activity_end_time
        // instead of not_permit.
        window("2020-06-01 00:00:00");
        post(URL + "/custom/info", "{}", busy).andExpect(jsonPath("$.data").value(false));
        post(URL + "/custom/apply/activity", "{\"login\":3001}", busy).andExpect(jsonPath("$.msg").value("activity_end_time"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_no_worries", Integer.class)).isZero();
    }

    @Test
    void theTasksCompensateTheLossAndRevokeItWhenTheMonthIsOver() throws Exception {
        Long lost = row(1, 0, null, "NOW() + INTERVAL 30 DAY");
        Long kept = row(2, 0, null, "NOW() + INTERVAL 30 DAY");
        jdbc.update("UPDATE mt_account SET equity = 40 WHERE login = 1001");
        jdbc.update("UPDATE mt_account SET equity = 120 WHERE login = 1002");

        service.automaticCompensate();
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getLogin, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(1001L, 60, "CUSTOM_ACTIVITY_NO_WORRIES.COMPENSATE_CREDIT"));
        assertThat(row(lost)).containsEntry("compensate_status", 1).containsEntry("activity_status", 1);
        assertThat(row(kept)).containsEntry("compensate_status", 5).containsEntry("activity_status", 2).containsEntry("revoke_status", 2);

        answer("CUSTOM_ACTIVITY_NO_WORRIES.COMPENSATE_CREDIT", "{\"customId\":1}");
        await(() -> row(lost).get("compensate_status"), Constants.MANAGER_COMPLETED_STATUS);

        // Moves every row past its revoke time; the already ended row produces no deduction, so
        // the batch holds a single entry.
        jdbc.update("UPDATE custom_activity_no_worries SET revoke_time = NOW() - INTERVAL 1 MINUTE");
        service.automaticRevoke();
        assertThat(lastAdds()).extracting(e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(-60, "CUSTOM_ACTIVITY_NO_WORRIES.REVOKE_CREDIT"));
        assertThat(row(lost)).containsEntry("revoke_status", 1).containsEntry("activity_status", 2);

        answer("CUSTOM_ACTIVITY_NO_WORRIES.REVOKE_CREDIT", "{\"customId\":1}");
        await(() -> row(lost).get("revoke_status"), 2);
        assertThat(row(lost)).containsEntry("realization_credit_status", 2).containsEntry("realization_balance_status", 2);
    }

    @Test
    void theCompensationIsTheExactShortfall() throws Exception {
        row(1, 0, null, "NOW() + INTERVAL 30 DAY");
        jdbc.update("UPDATE mt_account SET equity = 72.3 WHERE login = 1001");
        service.automaticCompensate();
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getAmount).containsExactly(new BigDecimal("27.7"));
    }

    @Test
    void anApprovedRealizationTurnsTheCreditIntoBalance() throws Exception {
        Long id = row(1, Constants.APPLY_REAL_STATUS, 60, "NOW() + INTERVAL 30 DAY");
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/custom/realization/apply", "{}", "c1").andExpect(jsonPath("$.code").value(200));
        assertThat(row(id).get("status")).isEqualTo(Constants.APPLY_STATUS);
        post(URL + "/custom/realization/apply", "{}", "c1").andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":9}").andExpect(jsonPath("$.msg").value("not_permit"));

        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + ",\"approveDesc\":\"ok\"}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(row(id)).containsEntry("activity_status", 2).containsEntry("note", "ok");
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(Constants.MANAGER_CREDIT, -60, "CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_CREDIT"));

        answer("CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_CREDIT", "{\"customId\":1}");
        await(() -> row(id).get("realization_balance_status"), Constants.MANAGER_PROCESSING_STATUS);
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(Constants.MANAGER_BALANCE, 60, "CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_BALANCE"));
        answer("CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_BALANCE", "{\"customId\":1}");
        await(() -> row(id).get("revoke_status"), 2);
        assertThat(row(id).get("realization_credit_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void aRejectedRealizationMailsTheCustomerWhoMayAskAgain() throws Exception {
        Long id = row(1, Constants.APPLY_STATUS, 60, "NOW() + INTERVAL 30 DAY");
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(row(id).get("status")).isEqualTo(Constants.REJECTED_STATUS);
        assertThat(row(id)).containsEntry("activity_status", 1);
        verify(mqSendService).send(eq("EMAIL.NEW"), any());
        verify(mqSendService).send(eq("WEB_NOTICE_PUT_RECORD"), any());
        verify(financeDepositGiveFeignService, org.mockito.Mockito.never()).adds(any());
        post(URL + "/custom/realization/apply", "{}", "c1").andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void aCancelOrAWithdrawalTakesTheCompensationBack() throws Exception {
        Long cancelled = row(1, Constants.APPLY_REAL_STATUS, 60, "NOW() + INTERVAL 30 DAY");
        Long withdrawn = row(2, Constants.APPLY_REAL_STATUS, 30, "NOW() + INTERVAL 30 DAY");

        post(URL + "/manager/cancel", "{\"id\":" + cancelled + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(row(cancelled)).containsEntry("activity_status", 3).containsEntry("revoke_status", 1);
        assertThat(lastAdds()).extracting(e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(-60, "CUSTOM_ACTIVITY_NO_WORRIES.REVOKE_CREDIT"));

        answer("CUSTOM_ACTIVITY_NO_WORRIES_WITHDRAW", "{\"customId\":2,\"login\":1002,\"platform\":\"MT4\",\"amount\":10}");
        await(() -> row(withdrawn).get("activity_status"), 3);
        assertThat(row(withdrawn)).containsEntry("revoke_status", 1);
        assertThat(lastAdds()).extracting(e -> e.getAmount().intValue()).containsExactly(-30);

        // The row already holds MANAGER_COMPLETED_STATUS from row(), so it is reset to 1 to make
        // the await below depend on the TRANSFORM_CREDIT reply.
        jdbc.update("UPDATE custom_activity_no_worries SET compensate_status = 1 WHERE id = ?", withdrawn);
        answer("CUSTOM_ACTIVITY_NO_WORRIES.TRANSFORM_CREDIT", "{\"customId\":2}");
        await(() -> row(withdrawn).get("compensate_status"), Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void managerListsExportsAndDeletes() throws Exception {
        Long first = row(1, 0, null, "NOW()");
        Long second = row(2, 0, null, "NOW()");
        // Puts the first row under agent 51 and every other row under agent 60 in one statement.
        jdbc.update("UPDATE custom_activity_no_worries SET agent_id = IF(id = ?, 51, 60)", first);
        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}").andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].login", contains(1002)));
        post(URL + "/manager/export", "{}", login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"N1\"}}"))
                .andExpect(jsonPath("$.data[*].login", contains(1001)));
        post(URL + "/manager/search/single", "{\"id\":" + second + "}").andExpect(jsonPath("$.data.customId").value(2));
        post(URL + "/manager/delete", "{\"ids\":[" + second + "]}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/search/single", "{\"id\":" + second + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/manager/delete", "{\"ids\":[" + second + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
