/*
 * Tests the hundred-agent activity under /custom/activity/hundred/agent, which is set up through
 * sys_config rows. One row is the group type 77 given to joined logins. The other is a JSON config
 * naming agent 50, the excluded countries US and JP, an application window and a fixed activity
 * period. Customers of agent 50 apply on a login, which moves it to group 77 with valid 0 and
 * closed functions. Managers then approve the sale, which sends a 100 credit, and later a
 * realization, which takes credit and balance back through finance. Trade-close and finance
 * answers arrive as messages, and await polls the rows.
 */
package com.crm.activity.controller;

import com.crm.activity.HundredTestSupport;
import com.crm.activity.service.impl.CustomActivityHundredAgentServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityHundredAgentControllerTest extends HundredTestSupport {

    private static final String URL = "/custom/activity/hundred/agent";

    @Autowired
    private CustomActivityHundredAgentServiceImpl service;

    @BeforeEach
    void configure() {
        // Group 77 is what an applied login is moved to, as the loginRow checks below expect.
        config("ACTIVITY_HUNDRED_GROUP_TYPE", "77");
        // A window running to 2099 lets every test apply unless it narrows the window itself.
        window("2020-01-01 00:00:00", "2099-01-01 00:00:00");
    }

    /**
     * The agent 50's activity, open to all but US customers, applied for in the window given.
     */
    private void window(String start, String end) {
        // Removing the row first keeps a single config row when a test resets the window.
        jdbc.update("DELETE FROM sys_config WHERE code = 'ACTIVITY_HUNDRED_CONFIG_TYPE'");
        config("ACTIVITY_HUNDRED_CONFIG_TYPE", String.format("{\"agentId\":50,\"countrys\":\"US,JP\",\"applicationStartTime\":\"%s\","
                + "\"applicationEndTime\":\"%s\",\"activityStartTime\":\"2020-01-01 00:00:00\",\"activityEndTime\":\"2020-02-01 00:00:00\"}", start, end));
    }

    /**
     * A customer of the agent 50 joined on a plain login; the row's id.
     */
    private Long joined(long id, long login) throws Exception {
        // The apply call must answer 200, so callers always get the id of a row in applied state.
        String token = customer(id, 50L, "CN");
        account(id, login, 6, 3, 0, 0);
        post(URL + "/custom/apply/activity", "{\"login\":" + login + "}", token).andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT id FROM custom_activity_hundred_agent WHERE custom_id = ?", Long.class, id);
    }

    @Test
    void customerOfTheAgentJoinsOnAPlainLogin() throws Exception {
        String token = customer(1, 50L, "CN");
        account(1, 1001, 6, 3, 0, 0);
        account(1, 1002, 6, 3, 0, 0);
        // Login 1003 differs from 1001 only in its fifth account argument.
        account(1, 1003, 6, 3, 5, 0);
        // This makes login 1002 a follow_login in a subscription.
        jdbc.update("INSERT INTO follow_deal_subscribe (deal_login, follow_login) VALUES (9000, 1002)");

        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.agentId").value(50));
        // Only 1001 is offered: 1002 is subscribed and 1003 has the differing account value.
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.data[*].login", contains(1001)));
        // Applying on the subscribed login is refused as well.
        post(URL + "/custom/apply/activity", "{\"login\":1002}", token).andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/custom/apply/activity", "{\"login\":1001}", token).andExpect(jsonPath("$.code").value(200));

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM custom_activity_hundred_agent");
        // The row keeps the login's old group 3, starts with valid_status 0 and takes its end time
        // from the config's activity period.
        assertThat(row.get("status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(row).containsEntry("login", 1001L).containsEntry("valid_status", 0).containsEntry("old_group_type", 3L);
        assertThat(row.get("activity_end_time").toString()).startsWith("2020-02-01");
        // The login itself moves to group 77 with valid 0 and close functions 1,2,3,6.
        assertThat(loginRow(1001)).containsEntry("group_type", 77L).containsEntry("valid", 0).containsEntry("close_functions", "1,2,3,6");
        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.login").value(1001))
                .andExpect(jsonPath("$.data.showActivityEndTime").value("2020-02-01 00:00:00"));
        // Once applied, asking for logins again is an activity_apply_exist_error.
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
    }

    @Test
    void onlyTheAgentsCustomersOutsideTheExcludedCountriesJoinInTheWindow() throws Exception {
        // Agent 51 is not the configured agent.
        String other = customer(2, 51L, "CN");
        account(2, 2001, 6, 3, 0, 0);
        post(URL + "/custom/info", "{}", other).andExpect(jsonPath("$.data.show").value(0));
        post(URL + "/custom/apply/activity", "{\"login\":2001}", other).andExpect(jsonPath("$.msg").value("not_permit"));

        // JP is one of the config's excluded countries.
        String excluded = customer(3, 50L, "JP");
        account(3, 3001, 6, 3, 0, 0);
        post(URL + "/custom/info", "{}", excluded).andExpect(jsonPath("$.data.show").value(0));
        post(URL + "/custom/apply/activity", "{\"login\":3001}", excluded).andExpect(jsonPath("$.msg").value("not_permit"));

        String hundred = customer(4, 50L, "CN");
        account(4, 4001, 6, 3, 0, 0);
        // A customer already in the plain hundred activity cannot join this one.
        jdbc.update("INSERT INTO custom_activity_hundred (custom_id, login, status) VALUES (4, 4001, ?)", Constants.APPLY_STATUS);
        post(URL + "/custom/apply/activity", "{\"login\":4001}", hundred).andExpect(jsonPath("$.msg").value("not_permit"));

        String late = customer(5, 50L, "CN");
        account(5, 5001, 6, 3, 0, 0);
        // A window that closed in 2020 makes the application late, answered with
        // activity_end_time.
        window("2020-01-01 00:00:00", "2020-06-01 00:00:00");
        post(URL + "/custom/apply/activity", "{\"login\":5001}", late).andExpect(jsonPath("$.msg").value("activity_end_time"));
        // None of the refusals wrote a row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_hundred_agent", Integer.class)).isZero();
    }

    @Test
    void managerApprovesTheSaleAndTheTaskOpensTheLogin() throws Exception {
        Long passed = joined(1, 1001);
        Long rejected = joined(2, 2001);

        // Passing the sale sends one 100 credit of type MANAGER_CREDIT to finance.
        post(URL + "/manager/sales/approve", "{\"id\":" + passed + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<FinanceDepositGiveAddEntity> give = ArgumentCaptor.forClass(FinanceDepositGiveAddEntity.class);
        verify(financeDepositGiveFeignService).add(give.capture());
        assertThat(give.getValue().getAmount()).isEqualByComparingTo("100");
        assertThat(give.getValue().getType()).isEqualTo(Constants.MANAGER_CREDIT);
        // A second approval of the same row is refused.
        post(URL + "/manager/sales/approve", "{\"id\":" + passed + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("cannot_appove"));
        post(URL + "/manager/sales/approve", "{\"id\":" + rejected + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        // Rejecting puts the login back to its old group 3 and clears its close functions.
        assertThat(loginRow(2001)).containsEntry("group_type", 3L).containsEntry("close_functions", "");

        // The task makes both logins valid again and marks the passed row valid_status 1.
        service.automaticLoginValid();
        assertThat(loginRow(1001).get("valid")).isEqualTo(1);
        assertThat(loginRow(2001).get("valid")).isEqualTo(1);
        assertThat(row("custom_activity_hundred_agent", passed).get("valid_status")).isEqualTo(1);
        // The repeated run only has to finish without an exception once every row is already
        // handled.
        service.automaticLoginValid();
    }

    @Test
    void customerRealizesAndFinanceFinishesTheApprovedRealization() throws Exception {
        Long id = joined(1, 1001);
        // The activity still runs a day ahead, so realization is refused.
        jdbc.update("UPDATE custom_activity_hundred_agent SET status = ?, activity_end_time = NOW() + INTERVAL 1 DAY WHERE id = ?",
                Constants.PASSED_STATUS, id);
        post(URL + "/custom/realization/apply", "{\"id\":" + id + "}", "c1").andExpect(jsonPath("$.msg").value("not_permit"));
        // With the period over, a different customer's token cannot realize this row, which stays
        // at APPLY_REAL_STATUS.
        jdbc.update("UPDATE custom_activity_hundred_agent SET activity_end_time = NOW() - INTERVAL 1 DAY WHERE id = ?", id);
        jdbc.update("UPDATE custom_login SET valid = 1 WHERE login = 1001");
        post(URL + "/custom/realization/apply", "{\"id\":" + id + "}", customer(2, 50L, "CN"))
                .andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(row("custom_activity_hundred_agent", id).get("realization_status")).isEqualTo(Constants.APPLY_REAL_STATUS);

        // Applying moves realization to APPLY_STATUS and close trade to processing, invalidates
        // the login and sends a RISK_CLOSE_TRADE_RECORD request tagged for this activity.
        post(URL + "/custom/realization/apply", "{\"id\":" + id + "}", "c1").andExpect(jsonPath("$.code").value(200));
        Map<String, Object> row = row("custom_activity_hundred_agent", id);
        assertThat(row.get("realization_status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(row.get("close_trade_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        assertThat(loginRow(1001).get("valid")).isEqualTo(0);
        verify(mqSendService).send(eq("RISK_CLOSE_TRADE_RECORD"), contains("CUSTOM_ACTIVITY_HUNDRED.AGENT.CLOSE_TRADE"), eq(30000L));
        // The close-trade answer for login 1001 completes the close-trade status.
        answer("CUSTOM_ACTIVITY_HUNDRED.AGENT.CLOSE_TRADE", "{\"login\":1001}");
        await(() -> row("custom_activity_hundred_agent", id).get("close_trade_status"), Constants.MANAGER_COMPLETED_STATUS);

        // With balance 150 and credit 100, passing takes back the 100 credit and 50 of the
        // balance, leaving 100; the rejection test below takes the whole balance.
        jdbc.update("UPDATE mt_account SET balance = 150, credit = 100 WHERE login = 1001");
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + ",\"approveDesc\":\"paid\"}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(Constants.MANAGER_CREDIT, -100, "CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_CREDIT"),
                        tuple(Constants.MANAGER_BALANCE, -50, "CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_BALANCE"));
        row = row("custom_activity_hundred_agent", id);
        assertThat(row.get("realization_status")).isEqualTo(Constants.PASSED_STATUS);
        assertThat(row).containsEntry("approve_desc", "paid");
        // The row is no longer pending, so a second approval finds nothing.
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("info_not_found"));

        // Only after finance answers both the balance and the credit is the login restored: valid
        // 1, group 3 and no closed functions.
        answer("CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_BALANCE", "{\"customId\":1}");
        answer("CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_CREDIT", "{\"customId\":1}");
        await(() -> loginRow(1001).get("valid"), 1);
        assertThat(loginRow(1001)).containsEntry("group_type", 3L).containsEntry("close_functions", "");
        assertThat(row("custom_activity_hundred_agent", id).get("realization_balance_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void aRejectedRealizationEmptiesTheBalance() throws Exception {
        Long id = joined(1, 1001);
        jdbc.update("UPDATE custom_activity_hundred_agent SET status = ?, realization_status = ? WHERE id = ?",
                Constants.PASSED_STATUS, Constants.APPLY_STATUS, id);
        jdbc.update("UPDATE mt_account SET balance = 37.5, credit = 100 WHERE login = 1001");
        // A status other than passed or rejected is not_permit.
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":9}").andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        // Rejecting takes the full 37.5 balance along with the 100 credit.
        assertThat(lastAdds()).extracting(e -> e.getAmount().doubleValue()).containsExactly(-100.0, -37.5);
        assertThat(row("custom_activity_hundred_agent", id).get("realization_status")).isEqualTo(Constants.REJECTED_STATUS);
    }

    @Test
    void aFinanceAnswerBeforeTheApprovalWritesTheRowIsKept() throws Exception {
        Long id = joined(1, 1001);
        jdbc.update("UPDATE custom_activity_hundred_agent SET status = ?, realization_status = ? WHERE id = ?",
                Constants.PASSED_STATUS, Constants.APPLY_STATUS, id);
        jdbc.update("UPDATE mt_account SET balance = 150, credit = 100 WHERE login = 1001");
        // Finance pays the balance and answers before the approval goes on; the approval's own
        // transaction would not see the answer, so another thread waits for it.
        when(financeDepositGiveFeignService.adds(anyList())).thenAnswer(call -> {
            answer("CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_BALANCE", "{\"customId\":1}");
            ExecutorService other = Executors.newSingleThreadExecutor();
            other.submit(() -> {
                await(() -> row("custom_activity_hundred_agent", id).get("realization_balance_status"), Constants.MANAGER_COMPLETED_STATUS);
                return null;
            }).get();
            other.shutdown();
            return BaseResultDto.success();
        });

        post(URL + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        answer("CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_CREDIT", "{\"customId\":1}");
        await(() -> loginRow(1001).get("valid"), 1);
        // Both statuses end completed, so the early balance answer survives the approval's own
        // write.
        assertThat(row("custom_activity_hundred_agent", id)).containsEntry("realization_balance_status", Constants.MANAGER_COMPLETED_STATUS)
                .containsEntry("realization_credit_status", Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void managerListsExportsAndDeletes() throws Exception {
        Long first = joined(1, 1001);
        Long second = joined(2, 2001);
        // Agent 50's stamp is A1B2; moving the second row to agent 60 leaves only the first row
        // under that agent.
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (50, 'A1B2')");
        jdbc.update("UPDATE custom_activity_hundred_agent SET agent_id = 60 WHERE id = ?", second);

        // Page 2 with one row per page returns the first joined row, so the later row comes first.
        post(URL + "/manager/search/list", "{\"page\":{\"current\":2,\"row\":1}}").andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].id", contains(first.intValue())));
        String sale = login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":5,\"stamp\":\"A1\"}}");
        // A sales login with stamp A1 exports only the agent-50 row, whose stamp A1B2 begins with
        // A1.
        post(URL + "/manager/export", "{}", sale).andExpect(jsonPath("$.data[*].id", contains(first.intValue())));
        post(URL + "/manager/search/single", "{\"id\":" + second + "}").andExpect(jsonPath("$.data.login").value(2001));
        post(URL + "/manager/delete", "{\"ids\":[" + second + "]}").andExpect(jsonPath("$.code").value(200));
        // After the delete, single search on the id is info_not_found.
        post(URL + "/manager/search/single", "{\"id\":" + second + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void theRankingShowsYesterdaysMaskedNames() throws Exception {
        // Of the four rows only Al and Bo fall on yesterday; Cy is today and Di two days back, and
        // both are left out.
        jdbc.update("INSERT INTO custom_activity_hundred_agent_daily (`rank`, name, rate, login, add_time) VALUES "
                + "('2', 'Bo', 0.25, 12, CURDATE() - INTERVAL 1 DAY + INTERVAL 1 HOUR), ('1', 'Al', 0.5, 11, CURDATE() - INTERVAL 1 DAY), "
                + "('1', 'Cy', 0.9, 13, CURDATE()), ('1', 'Di', 0.9, 14, CURDATE() - INTERVAL 2 DAY)");
        // Yesterday's rows come back as Al then Bo, each name followed by **.
        post("/custom/activity/hundred/agent/custom/ranking", "{}").andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].name", contains("Al**", "Bo**")))
                .andExpect(jsonPath("$.data[*].login", contains(11, 12)));
    }
}
