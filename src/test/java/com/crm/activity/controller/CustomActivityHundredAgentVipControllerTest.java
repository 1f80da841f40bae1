/*
 * Runs each test twice, once for the hundred-agent VIP activity and once for the elite-agent VIP
 * activity, against a real database. The helpers path, table and queue turn the "vip" or "elite"
 * parameter into that activity's endpoint, table and queue names. The setup wipes the activity
 * tables and the 7100–7199 customer range, then seeds settings, one customer with three logins and
 * a session, so every test starts from the same rows. Tests drive the flow through HTTP posts,
 * direct task calls and JMS messages, then read rows back with JdbcTemplate. Finance give calls
 * are stubbed and captured, and await polls for effects written on listener threads.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.CustomActivityHundredAgentVipDailyService;
import com.crm.activity.service.impl.CustomActivityHundredAgentVipServiceImpl;
import com.crm.activity.service.impl.CustomActivityHundredEliteAgentVipServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipDailyTable;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The hundred-agent VIP and elite-agent VIP activities: each test runs against both, which share
 * their rules and differ in path, table, settings and queues.
 */
class CustomActivityHundredAgentVipControllerTest extends ActivityTestSupport {

    /**
     * Ids sit inside the 7100–7199 range the setup deletes. LOGIN is CUSTOM_ID * 100 + 1 (7101 *
     * 100 + 1 = 710101). LOGIN + 1 and LOGIN + 2 are the customer's two other logins.
     */
    private static final long CUSTOM_ID = 7101L;
    private static final long LOGIN = 710101L;
    private static final String TOKEN = "vip-custom";



    /**
     * Puts finance and risk answers onto the activity queues, the same way the listeners receive
     * them in the flow.
     */
    @Autowired
    private JmsTemplate jmsTemplate;

    /**
     * The task methods are called directly so that opening the login happens at a known point in
     * the test.
     */
    @Autowired
    private CustomActivityHundredAgentVipServiceImpl vipService;

    /**
     * The elite counterpart of vipService. automaticLoginValid dispatches to one or the other by
     * activity.
     */
    @Autowired
    private CustomActivityHundredEliteAgentVipServiceImpl eliteService;

    /**
     * Writes the VIP daily ranking row through batchSave. The elite daily row is written with
     * plain SQL.
     */
    @Autowired
    private CustomActivityHundredAgentVipDailyService vipDailyService;

    /**
     * Every activity table is emptied, not filtered by customer, because column and join read
     * without a WHERE and need exactly one row in the table.
     */
    @BeforeEach
    void data() {
        // Covers both activities and their daily ranking tables, so a run of one parameter leaves
        // nothing behind for the other.
        for (String table : Arrays.asList("custom_activity_hundred_agent_vip", "custom_activity_hundred_elite_agent_vip",
                "custom_activity_hundred_agent_vip_daily", "custom_activity_hundred_elite_agent_vip_daily")) {
            jdbc.update("DELETE FROM " + table);
        }
        jdbc.update("DELETE FROM custom_info WHERE id BETWEEN 7100 AND 7199");
        jdbc.update("DELETE FROM custom_login WHERE custom_id BETWEEN 7100 AND 7199");
        jdbc.update("DELETE FROM mt_account WHERE custom_id BETWEEN 7100 AND 7199");
        jdbc.update("DELETE FROM user_info WHERE id BETWEEN 7100 AND 7199");
        jdbc.update("DELETE FROM custom_activity_percentage_give WHERE custom_id BETWEEN 7100 AND 7199");
        // Removes every ACTIVITY_HUNDRED setting so that the rows inserted next are the only ones.
        // joiningIsRefusedOutsideTheRules later updates one of them in place.
        jdbc.update("DELETE FROM sys_config WHERE code LIKE 'ACTIVITY_HUNDRED%'");
        // The group the joined login is moved into. customerJoinsAndReadsTheirState expects
        // group_type 9 after joining.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('ACTIVITY_HUNDRED_GROUP_TYPE', '9')");
        // Both activities get a window that closes one day from now, so joining is open by
        // default.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('ACTIVITY_HUNDRED_VIP_CONFIG_TYPE', ?), "
                + "('ACTIVITY_HUNDRED_ELITE_VIP_CONFIG_TYPE', ?)", config(1), config(1));
        // Agent 7170 is the one listed in the settings. Its stamp S7170 is what the sale session
        // filters on in managerListsReadsExportsAndDeletes.
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (7170, 'S7170'), (7171, 'S7171')");
        // First and last name end up joined as "Ann Lee" in the activity row's name column.
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, first_name, last_name, email) "
                + "VALUES (?, 88, 7170, 'MY', 'Ann', 'Lee', 'ann@h7.test')", CUSTOM_ID);
        // The eligible login, one of a wrong type and one with money on it.
        jdbc.update("INSERT INTO custom_login (custom_id, login, platform, currency, type, group_type, agent_id, valid, "
                + "close_functions) VALUES (?, ?, 'MT4', 'USD', 5, 3, 7170, 1, ''), (?, ?, 'MT4', 'USD', 1, 3, 7170, 1, ''), "
                + "(?, ?, 'MT4', 'USD', 6, 3, 7170, 1, '')", CUSTOM_ID, LOGIN, CUSTOM_ID, LOGIN + 1, CUSTOM_ID, LOGIN + 2);
        // LOGIN holds 0 balance and 0 credit. LOGIN + 2 holds 40, which is what gets it refused.
        // LOGIN + 1 has no account row at all.
        jdbc.update("INSERT INTO mt_account (login, platform, custom_id, balance, credit) VALUES (?, 'MT4', ?, 0, 0), "
                + "(?, 'MT4', ?, 40, 0)", LOGIN, CUSTOM_ID, LOGIN + 2, CUSTOM_ID);
        // The session carries the customer id, agent 7170 and country MY. Other tests swap the
        // country or agent in new sessions to hit the eligibility rules.
        login(TOKEN, "{\"customInfo\":{\"id\":" + CUSTOM_ID + ",\"cId\":88,\"agentId\":7170,\"country\":\"MY\"}}");
        // Clears the calls and stubs recorded by earlier tests, because each test verifies exactly
        // one add or adds call. The success stubs are then set again.
        reset(financeDepositGiveFeignService);
        when(financeDepositGiveFeignService.add(any())).thenReturn(BaseResultDto.success());
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.success());
    }

    /**
     * The activity's settings: agent 7170, US excluded, open for applications until so many days
     * from now, started yesterday.
     */
    private static String config(int applicationEndDays) {
        // With applicationEndDays 1, applications run from two days ago to tomorrow, and the
        // activity runs from yesterday to five days ahead. config(-1) moves the application end to
        // yesterday, which closes the window.
        return String.format("{\"agentIds\":[7170],\"countrys\":\"US\",\"applicationStartTime\":\"%s\","
                        + "\"applicationEndTime\":\"%s\",\"activityStartTime\":\"%s\",\"activityEndTime\":\"%s\"}",
                time(-2), time(applicationEndDays), time(-1), time(5));
    }

    private static String time(int days) {
        // Shifts now by the given number of days and formats it. For example, time(-2) is the same
        // moment two days ago.
        return DateUtil.formatTime(DateUtil.addDate(new Date(), days));
    }

    private static String path(String activity) {
        // Only "vip" picks the agent VIP path. Any other value, "elite" included, picks the elite
        // path.
        return "vip".equals(activity) ? "/custom/activity/hundred/agent/vip" : "/custom/activity/hundred/elite/agent/vip";
    }

    private static String table(String activity) {
        return "vip".equals(activity) ? "custom_activity_hundred_agent_vip" : "custom_activity_hundred_elite_agent_vip";
    }

    private static String queue(String activity, String name) {
        // For example, queue("elite", "CLOSE_TRADE") gives
        // "CUSTOM_ACTIVITY_HUNDRED.ELITE_AGENT_VIP.CLOSE_TRADE".
        return ("vip".equals(activity) ? "CUSTOM_ACTIVITY_HUNDRED.AGENT_VIP." : "CUSTOM_ACTIVITY_HUNDRED.ELITE_AGENT_VIP.") + name;
    }

    private Object column(String activity, String column) {
        // Reads one column of the only activity row and throws if there is no row or more than
        // one. Object keeps the driver's type, which is why assertions compare against 1, 3L or
        // BigDecimal.
        return jdbc.queryForObject("SELECT " + column + " FROM " + table(activity), Object.class);
    }

    private Object login(String column) {
        // Always reads the eligible login's custom_login row, never LOGIN + 1 or LOGIN + 2.
        return jdbc.queryForObject("SELECT " + column + " FROM custom_login WHERE login = ?", Object.class, LOGIN);
    }

    private Long join(String activity) throws Exception {
        // Applies as the seeded customer and fails the test unless the code is 200. It then
        // returns the id of the single row written.
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", TOKEN)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT id FROM " + table(activity), Long.class);
    }

    private void await(String sql, Object expected) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, which is about ten seconds, until the query's
        // string form matches. Comparing string forms makes an Integer 2 match the expected 2, and
        // a CONCAT result "211" match "211".
        for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(jdbc.queryForObject(sql, Object.class))); i++) {
            Thread.sleep(100);
        }
        // Runs once more after the loop, so a value that never matched fails with the last value
        // read.
        assertThat(String.valueOf(jdbc.queryForObject(sql, Object.class))).isEqualTo(String.valueOf(expected));
    }

    private void automaticLoginValid(String activity) throws Exception {
        if ("vip".equals(activity)) {
            vipService.automaticLoginValid();
        } else {
            eliteService.automaticLoginValid();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void customerJoinsAndReadsTheirState(String activity) throws Exception {
        // Before joining, info shows the activity (show 1) and the agent list from the settings.
        post(path(activity) + "/custom/info", "{}", TOKEN)
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.agentIds[0]").value(7170));
        // Only LOGIN is offered, since LOGIN + 1 is of another type and LOGIN + 2 holds 40
        // balance.
        post(path(activity) + "/custom/login", "{}", TOKEN)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(LOGIN));

        // Joining stores 200 to give and keeps the old group 3. It moves the login to group 9,
        // closes it (valid 0) and sets close_functions to "1,2,3,6".
        join(activity);
        assertThat(column(activity, "status")).isEqualTo(1);
        assertThat(column(activity, "amount_give")).isEqualTo(new BigDecimal("200.00"));
        assertThat(column(activity, "old_group_type")).isEqualTo(3L);
        assertThat(column(activity, "name")).isEqualTo("Ann Lee");
        assertThat(login("group_type")).isEqualTo(9L);
        assertThat(login("valid")).isEqualTo(0);
        assertThat(login("close_functions")).isEqualTo("1,2,3,6");

        // Once joined, info reports the joined login. Listing logins and applying again both
        // answer activity_apply_exist_error.
        post(path(activity) + "/custom/info", "{}", TOKEN)
                .andExpect(jsonPath("$.data.login").value(LOGIN))
                .andExpect(jsonPath("$.data.status").value(1));
        post(path(activity) + "/custom/login", "{}", TOKEN).andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", TOKEN)
                .andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void joiningIsRefusedOutsideTheRules(String activity) throws Exception {
        // A login of the wrong type, and one with money on it.
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + (LOGIN + 1) + "}", TOKEN)
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // The balance of 40 on LOGIN + 2 is what refuses it.
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + (LOGIN + 2) + "}", TOKEN)
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // An excluded country and an agent that is not listed.
        login("vip-us", "{\"customInfo\":{\"id\":" + CUSTOM_ID + ",\"agentId\":7170,\"country\":\"US\"}}");
        // Same customer and login, but the session's country is US, which the settings exclude.
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", "vip-us")
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // The excluded country also hides the activity in info (show 0).
        post(path(activity) + "/custom/info", "{}", "vip-us").andExpect(jsonPath("$.data.show").value(0));
        // Agent 7171 is not in agentIds.
        login("vip-other", "{\"customInfo\":{\"id\":" + CUSTOM_ID + ",\"agentId\":7171,\"country\":\"MY\"}}");
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", "vip-other")
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // A customer of the percentage give.
        jdbc.update("INSERT INTO custom_activity_percentage_give (custom_id, login) VALUES (?, ?)", CUSTOM_ID, LOGIN);
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", TOKEN)
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // Removed again so that the next attempt fails only on the closed window.
        jdbc.update("DELETE FROM custom_activity_percentage_give WHERE custom_id = ?", CUSTOM_ID);
        // The application window has closed.
        String code = "vip".equals(activity) ? "ACTIVITY_HUNDRED_VIP_CONFIG_TYPE" : "ACTIVITY_HUNDRED_ELITE_VIP_CONFIG_TYPE";
        // With config(-1) the application end is yesterday. The answer is activity_end_time rather
        // than not_permit.
        jdbc.update("UPDATE sys_config SET value = ? WHERE code = ?", config(-1), code);
        post(path(activity) + "/custom/apply/activity", "{\"login\":" + LOGIN + "}", TOKEN)
                .andExpect(jsonPath("$.msg").value("activity_end_time"));
        // None of the refused attempts wrote a row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM " + table(activity), Integer.class)).isZero();
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void approvedCustomerRealizesAndFinanceAndRiskFinishIt(String activity) throws Exception {
        Long id = join(activity);
        // Sales approval with status 2 makes exactly one finance add of 200 to LOGIN.
        post(path(activity) + "/manager/sales/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<FinanceDepositGiveAddEntity> give = ArgumentCaptor.forClass(FinanceDepositGiveAddEntity.class);
        verify(financeDepositGiveFeignService).add(give.capture());
        assertThat(give.getValue().getAmount()).isEqualByComparingTo("200");
        assertThat(give.getValue().getLogin()).isEqualTo(LOGIN);

        // The activity has started: the task opens the login once.
        automaticLoginValid(activity);
        // The task sets the login valid and records valid_status 1 on the activity row.
        assertThat(login("valid")).isEqualTo(1);
        assertThat(column(activity, "valid_status")).isEqualTo(1);

        // Refused while the row's activity_end_time still lies ahead. Moving it to yesterday lets
        // the same request through.
        post(path(activity) + "/custom/realization/apply", "{\"id\":" + id + "}", TOKEN).andExpect(jsonPath("$.msg").value("not_permit"));
        jdbc.update("UPDATE " + table(activity) + " SET activity_end_time = ?", DateUtil.addDate(new Date(), -1));
        post(path(activity) + "/custom/realization/apply", "{\"id\":" + id + "}", TOKEN).andExpect(jsonPath("$.code").value(200));
        // Applying closes the login again and sets close_trade_status to 1 while risk closes the
        // trades.
        assertThat(column(activity, "realization_status")).isEqualTo(1);
        assertThat(column(activity, "close_trade_status")).isEqualTo(1);
        assertThat(login("valid")).isEqualTo(0);

        // Passed with 250 balance and 200 credit: the credit goes, the balance is cut to 200.
        jdbc.update("UPDATE mt_account SET balance = 250, credit = 200 WHERE login = ?", LOGIN);
        // Worked example: a credit of 200 gives -200, and a balance of 250 cut to 200 gives -50.
        // The credit entry comes first. Each note is a queue name, and it is on that queue that
        // the matching answer arrives.
        post(path(activity) + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":2,\"approveDesc\":\"ok\"}")
                .andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<List<FinanceDepositGiveAddEntity>> adds = ArgumentCaptor.forClass(List.class);
        verify(financeDepositGiveFeignService).adds(adds.capture());
        assertThat(adds.getValue()).extracting(FinanceDepositGiveAddEntity::getAmount)
                .usingElementComparator(BigDecimal::compareTo).containsExactly(new BigDecimal("-200"), new BigDecimal("-50"));
        assertThat(adds.getValue()).extracting(FinanceDepositGiveAddEntity::getNote)
                .containsExactly(queue(activity, "REALIZATION_CREDIT"), queue(activity, "REALIZATION_BALANCE"));
        assertThat(column(activity, "realization_status")).isEqualTo(2);
        assertThat(column(activity, "approve_desc")).isEqualTo("ok");
        // Credit status is 1 until finance answers on the credit queue.
        assertThat(column(activity, "realization_credit_status")).isEqualTo(1);

        // Finance's answers and risk's close-trade answer finish it.
        String sql = "SELECT CONCAT(realization_credit_status, realization_balance_status, close_trade_status) FROM " + table(activity);
        // The credit answer turns "111" into "211". The login stays closed, because the balance
        // answer is still outstanding.
        jmsTemplate.convertAndSend(queue(activity, "REALIZATION_CREDIT"), "{\"customId\":" + CUSTOM_ID + "}");
        await(sql, "211");
        assertThat(login("valid")).isEqualTo(0);
        // The balance answer gives "221". The login then reopens, with valid 1, group_type back to
        // 3 and empty close_functions, which concatenates to "13".
        jmsTemplate.convertAndSend(queue(activity, "REALIZATION_BALANCE"), "{\"customId\":" + CUSTOM_ID + "}");
        await(sql, "221");
        await("SELECT CONCAT(valid, group_type, close_functions) FROM custom_login WHERE login = " + LOGIN, "13");
        // Risk's answer is keyed by login rather than customId, and it completes the close trade:
        // "222".
        jmsTemplate.convertAndSend(queue(activity, "CLOSE_TRADE"), "{\"login\":" + LOGIN + "}");
        await(sql, "222");
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void aFinanceAnswerBeforeTheApprovalWritesTheRowIsKept(String activity) throws Exception {
        Long id = join(activity);
        // Sets the row straight to approved with realization applied, skipping the sales and
        // realization steps.
        jdbc.update("UPDATE " + table(activity) + " SET status = 2, realization_status = 1");
        jdbc.update("UPDATE mt_account SET balance = 250, credit = 200 WHERE login = ?", LOGIN);
        // Finance pays the balance and answers before the approval goes on; the approval's own
        // transaction would not see the answer, so another thread waits for it.
        when(financeDepositGiveFeignService.adds(any())).thenAnswer(call -> {
            // Sent from inside the finance call, while the approval is still running.
            jmsTemplate.convertAndSend(queue(activity, "REALIZATION_BALANCE"), "{\"customId\":" + CUSTOM_ID + "}");
            // Waiting on a separate thread, whose connection sees the listener's committed write.
            // get() holds the approval until balance status 2 is stored, so the approval's own
            // write comes after the answer.
            ExecutorService other = Executors.newSingleThreadExecutor();
            other.submit(() -> {
                await("SELECT realization_balance_status FROM " + table(activity), 2);
                return null;
            }).get();
            // Releases the executor's thread, since each stubbed call creates a new one.
            other.shutdown();
            return BaseResultDto.success();
        });

        post(path(activity) + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.code").value(200));
        // After the credit answer, both statuses must end at 2 ("22") and the login must reopen.
        // This shows the early balance answer survived the approval.
        jmsTemplate.convertAndSend(queue(activity, "REALIZATION_CREDIT"), "{\"customId\":" + CUSTOM_ID + "}");
        await("SELECT CONCAT(valid, group_type, close_functions) FROM custom_login WHERE login = " + LOGIN, "13");
        await("SELECT CONCAT(realization_credit_status, realization_balance_status) FROM " + table(activity), "22");
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void rejectionsRestoreTheGroupOrTakeTheBalance(String activity) throws Exception {
        Long id = join(activity);
        // Status 5 is refused with not_permit.
        post(path(activity) + "/manager/sales/approve", "{\"id\":" + id + ",\"status\":5}").andExpect(jsonPath("$.msg").value("not_permit"));
        // Status 3 restores the login's group 3 and pays nothing.
        post(path(activity) + "/manager/sales/approve", "{\"id\":" + id + ",\"status\":3}").andExpect(jsonPath("$.code").value(200));
        assertThat(login("group_type")).isEqualTo(3L);
        verify(financeDepositGiveFeignService, never()).add(any());
        // Once a decision is made, a second one gets cannot_appove.
        post(path(activity) + "/manager/sales/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.msg").value("cannot_appove"));

        // A realization that is rejected takes the whole balance back; one not asked for is unknown.
        post(path(activity) + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":3}").andExpect(jsonPath("$.msg").value("info_not_found"));
        // Forces the row into approved with realization applied, so that the rejection has
        // something to act on.
        jdbc.update("UPDATE " + table(activity) + " SET status = 2, realization_status = 1");
        // Worked example: rejecting with balance 30 and credit 200 gives -200 and -30. The whole
        // balance is taken, rather than cut to 200 as on approval.
        jdbc.update("UPDATE mt_account SET balance = 30, credit = 200 WHERE login = ?", LOGIN);
        post(path(activity) + "/manager/realization/approve", "{\"id\":" + id + ",\"status\":3}").andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<List<FinanceDepositGiveAddEntity>> adds = ArgumentCaptor.forClass(List.class);
        verify(financeDepositGiveFeignService).adds(adds.capture());
        assertThat(adds.getValue()).extracting(FinanceDepositGiveAddEntity::getAmount)
                .usingElementComparator(BigDecimal::compareTo).containsExactly(new BigDecimal("-200"), new BigDecimal("-30"));
        assertThat(column(activity, "realization_status")).isEqualTo(3);
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void managerListsReadsExportsAndDeletes(String activity) throws Exception {
        Long id = join(activity);
        // A second customer's row under agent 7171. With page row 1 the total is 2, but only one
        // row comes back.
        jdbc.update("INSERT INTO " + table(activity) + " (custom_id, login, agent_id, status) VALUES (7102, 710201, 7171, 1)");
        post(path(activity) + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)));
        // A sale sees only the rows under their stamp.
        login("vip-sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"S7170\"}}");
        post(path(activity) + "/manager/search/list", "{}", "vip-sale")
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(LOGIN));
        // Export keeps the sale's filter. The post without the sale token gets both rows.
        post(path(activity) + "/manager/export", "{}", "vip-sale").andExpect(jsonPath("$.data", hasSize(1)));
        post(path(activity) + "/manager/export", "{}").andExpect(jsonPath("$.data", hasSize(2)));
        post(path(activity) + "/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.customId").value(CUSTOM_ID));

        // After deleting, reading the row and deleting it again both answer info_not_found.
        post(path(activity) + "/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post(path(activity) + "/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(path(activity) + "/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"vip", "elite"})
    void anyoneReadsYesterdaysRanking(String activity) throws Exception {
        Date yesterday = DateUtil.addDate(new Date(), -1);
        // Each daily table is named as the activity table with "_daily" added.
        String daily = table(activity) + "_daily";
        if ("vip".equals(activity)) {
            CustomActivityHundredAgentVipDailyTable row = new CustomActivityHundredAgentVipDailyTable();
            row.setAddTime(yesterday);
            row.setLogin(LOGIN);
            row.setName("Ann");
            row.setRank("1");
            row.setRate(0.1234);
            // The VIP row goes through the service, and the elite row is inserted by SQL. Both
            // hold the same values.
            vipDailyService.batchSave(Arrays.asList(row));
        } else {
            jdbc.update("INSERT INTO " + daily + " (add_time, login, name, `rank`, rate) VALUES (?, ?, 'Ann', '1', 0.1234)", yesterday, LOGIN);
        }
        // Today's row must not appear, so the total counts only yesterday's row.
        jdbc.update("INSERT INTO " + daily + " (add_time, login, name, `rank`, rate) VALUES (?, 1, 'Today', '1', 0.5)", new Date());

        // The answer masks the name ("Ann" becomes "Ann**") and renders rate 0.1234 as "12.34%".
        post(path(activity) + "/custom/ranking", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].name").value("Ann**"))
                .andExpect(jsonPath("$.data[0].rate").value("12.34%"))
                .andExpect(jsonPath("$.data[0].rank").value("1"));
    }
}
