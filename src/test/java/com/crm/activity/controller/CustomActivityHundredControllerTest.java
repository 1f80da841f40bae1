/*
 * Drives the base hundred activity through its customer, manager and task entry points against the
 * database, with the finance, deposit, follow-deal and MQ clients stubbed and verified. The
 * helpers build state in layers: tagged seeds an eligible customer, joined applies through the
 * HTTP endpoint, and inPhase forces the row's statuses and end times with SQL so a test can start
 * at a later phase. The phase tests check the finance adds (type, amount and note), the row's
 * status columns and the custom_login row. They then feed finance or risk answers to the queues
 * through answer, polling with await because listeners write on other threads. End times are set
 * with database NOW() expressions.
 */
package com.crm.activity.controller;

import com.crm.activity.HundredTestSupport;
import com.crm.activity.service.impl.CustomActivityHundredServiceImpl;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.follow.deal.subscribe.FollowDealSubscribeActivityHundredUpdateEntity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityHundredControllerTest extends HundredTestSupport {

    /**
     * Every endpoint below is posted under this base path.
     */
    private static final String URL = "/custom/activity/hundred";

    /**
     * Its tasks, automaticApplyTransform, automaticApplyRealization and
     * automaticApproveRealization, are called directly so each phase change happens at a known
     * point.
     */
    @Autowired
    private CustomActivityHundredServiceImpl service;

    /**
     * A CN customer that holds the hundred tag, with one login that follows a trader.
     */
    private String tagged(long id, long login) {
        String token = customer(id, 9L, "CN");
        // Without this tag, info answers false and applying is refused, as
        // onlyTaggedCustomersOutsideTheOtherActivitiesMayJoin shows.
        jdbc.update("INSERT INTO custom_activity_tag (custom_id, code) VALUES (?, 'CUSTOM_ACTIVITY_HUNDRED')", id);
        account(id, login, 5, 3, 0, 0);
        // Following deal login 9000 is the "follows a trader" part. Login 1002 in
        // customerJoinsOnAnEligibleLogin appears only as a deal login and is refused.
        jdbc.update("INSERT INTO follow_deal_subscribe (deal_login, follow_login) VALUES (9000, ?)", login);
        return token;
    }

    /**
     * The tagged customer joined on the login; the row's id.
     */
    private Long joined(long id, long login) throws Exception {
        // Seeds the group setting only while sys_config is empty, so a second call in the same
        // test inserts nothing more. managerApprovesTheSaleWithACredit calls joined twice.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM sys_config", Integer.class) == 0) {
            config("ACTIVITY_HUNDRED_GROUP_TYPE", "77");
        }
        // Each call builds a new customer and login through tagged, so two calls in one test need
        // different ids.
        post(URL + "/custom/apply/activity", "{\"login\":" + login + "}", tagged(id, login)).andExpect(jsonPath("$.code").value(200));
        // MAX(id) picks the newest row, because a test may already hold an older row for the same
        // customer, as the rejected row in
        // customerTransformsAndFinanceFinishesTheApprovedTransform does.
        return jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_hundred WHERE custom_id = ?", Long.class, id);
    }

    /**
     * A row past the sale, in the activity and realization states given.
     */
    private Long inPhase(long id, long login, int activityStatus, int realizationStatus, String activityEnd, String realizationEnd)
            throws Exception {
        Long rowId = joined(id, login);
        // activityEnd and realizationEnd are pasted in as SQL, such as "NOW() - INTERVAL 1 DAY" or
        // "NULL", not bound as parameters. Only constant strings may be passed.
        jdbc.update("UPDATE custom_activity_hundred SET status = ?, activity_status = ?, realization_status = ?, "
                        + "activity_end_time = " + activityEnd + ", realization_end_time = " + realizationEnd + " WHERE id = ?",
                Constants.PASSED_STATUS, activityStatus, realizationStatus, rowId);
        return rowId;
    }

    @Test
    void customerJoinsOnAnEligibleLogin() throws Exception {
        config("ACTIVITY_HUNDRED_GROUP_TYPE", "77");
        String token = tagged(1, 1001);
        // Login 1002 has the same account arguments as 1001 but no follow subscription, so it is
        // refused below.
        account(1, 1002, 5, 3, 0, 0);
        account(1, 1003, 1, 3, 0, 0);
        account(1, 1004, 6, 3, 25, 0);
        // Logins 1003 and 1004 follow the trader but differ in the account arguments, and the
        // login list offers only 1001.
        jdbc.update("INSERT INTO follow_deal_subscribe (deal_login, follow_login) VALUES (9000, 1003), (9000, 1004), (1002, 1005)");

        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data").value(true));
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.data[*].login", contains(1001)));
        post(URL + "/custom/apply/activity", "{\"login\":1002}", token).andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/custom/apply/activity", "{\"login\":1001}", token).andExpect(jsonPath("$.code").value(200));

        // queryForMap throws unless exactly one row exists, so none of the refusals wrote one.
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM custom_activity_hundred");
        assertThat(row.get("status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(row.get("activity_status")).isEqualTo(Constants.APPLY_REAL_STATUS);
        // The login's old group 3 is kept, and the configured 77 becomes the row's group.
        assertThat(row).containsEntry("custom_id", 1L).containsEntry("c_id", 1001L).containsEntry("login", 1001L)
                .containsEntry("name", "LeeAnn").containsEntry("group_type", 77L).containsEntry("old_group_type", 3L);
        assertThat((BigDecimal) row.get("amount_give")).isEqualByComparingTo("100");
        // The login itself moves into group 77 and gets close_functions "1,2,3,6".
        assertThat(loginRow(1001)).containsEntry("group_type", 77L).containsEntry("close_functions", "1,2,3,6");
        ArgumentCaptor<FollowDealSubscribeActivityHundredUpdateEntity> subscribed =
                ArgumentCaptor.forClass(FollowDealSubscribeActivityHundredUpdateEntity.class);
        // Joining tells the follow-deal service about the following login 1001.
        verify(followDealSubscribeFeignService).activityUpdate(subscribed.capture());
        assertThat(subscribed.getValue().getFollowLogin()).isEqualTo(1001L);

        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.login").value(1001))
                .andExpect(jsonPath("$.data.status").value(Constants.APPLY_STATUS));
        // Once joined, listing logins and applying again both answer activity_apply_exist_error.
        post(URL + "/custom/login", "{}", token).andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
        post(URL + "/custom/apply/activity", "{\"login\":1001}", token).andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
    }

    @Test
    void onlyTaggedCustomersOutsideTheOtherActivitiesMayJoin() throws Exception {
        config("ACTIVITY_HUNDRED_GROUP_TYPE", "77");
        String untagged = customer(2, 9L, "CN");
        account(2, 2001, 5, 3, 0, 0);
        // Without the tag, info is false and applying is refused.
        post(URL + "/custom/info", "{}", untagged).andExpect(jsonPath("$.data").value(false));
        post(URL + "/custom/apply/activity", "{\"login\":2001}", untagged).andExpect(jsonPath("$.msg").value("not_permit"));

        // Customer 2 is deleted so that customer can recreate it with country US, where info is
        // also false.
        jdbc.update("DELETE FROM custom_info WHERE id = 2");
        post(URL + "/custom/info", "{}", customer(2, 9L, "US")).andExpect(jsonPath("$.data").value(false));

        String percentage = tagged(3, 3001);
        // A percentage give customer cannot join, even with the tag and a following login.
        jdbc.update("INSERT INTO custom_activity_percentage_give (custom_id, login) VALUES (3, 3001)");
        post(URL + "/custom/info", "{}", percentage).andExpect(jsonPath("$.data").value(false));
        post(URL + "/custom/apply/activity", "{\"login\":3001}", percentage).andExpect(jsonPath("$.msg").value("not_permit"));

        String agent = tagged(4, 4001);
        // The window spans 2020 to 2099, so only the passed custom_activity_hundred_agent row can
        // be what refuses customer 4.
        config("ACTIVITY_HUNDRED_CONFIG_TYPE", "{\"agentId\":9,\"applicationStartTime\":\"2020-01-01 00:00:00\","
                + "\"applicationEndTime\":\"2099-01-01 00:00:00\",\"activityStartTime\":\"2020-01-01 00:00:00\","
                + "\"activityEndTime\":\"2099-01-01 00:00:00\"}");
        jdbc.update("INSERT INTO custom_activity_hundred_agent (custom_id, login, status) VALUES (4, 4001, ?)", Constants.PASSED_STATUS);
        post(URL + "/custom/apply/activity", "{\"login\":4001}", agent).andExpect(jsonPath("$.msg").value("not_permit"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_hundred", Integer.class)).isZero();
    }

    @Test
    void managerApprovesTheSaleWithACredit() throws Exception {
        Long passed = joined(1, 1001);
        Long rejected = joined(2, 2001);

        // Status 9 is refused with not_permit.
        post(URL + "/manager/sales/approve", "{\"id\":" + passed + ",\"status\":9}").andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/manager/sales/approve", "{\"id\":" + passed + ",\"status\":" + Constants.PASSED_STATUS + ",\"approveDesc\":\"ok\"}")
                .andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<FinanceDepositGiveAddEntity> give = ArgumentCaptor.forClass(FinanceDepositGiveAddEntity.class);
        // One add of the 100 credit to login 1001, of type MANAGER_CREDIT.
        verify(financeDepositGiveFeignService).add(give.capture());
        assertThat(give.getValue().getLogin()).isEqualTo(1001L);
        assertThat(give.getValue().getType()).isEqualTo(Constants.MANAGER_CREDIT);
        assertThat(give.getValue().getAmount()).isEqualByComparingTo("100");
        Map<String, Object> row = row("custom_activity_hundred", passed);
        assertThat(row.get("status")).isEqualTo(Constants.PASSED_STATUS);
        assertThat(row).containsEntry("approve_desc", "ok");
        // Worked example: end minus start in milliseconds, divided by 86400000, gives whole days.
        // Approval must set a span of 7.
        long days = (((Timestamp) row.get("activity_end_time")).getTime() - ((Timestamp) row.get("activity_start_time")).getTime()) / 86400000;
        assertThat(days).isEqualTo(7);
        // A second decision on a decided row gets cannot_appove.
        post(URL + "/manager/sales/approve", "{\"id\":" + passed + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("cannot_appove"));

        post(URL + "/manager/sales/approve", "{\"id\":" + rejected + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        // Rejection restores the login's old group 3.
        assertThat(loginRow(2001)).containsEntry("group_type", 3L);
        // verify defaults to one call, so the rejection added no second give.
        verify(financeDepositGiveFeignService).add(any());
        // An unknown id answers info_not_found.
        post(URL + "/manager/sales/approve", "{\"id\":-1,\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void customerTransformsAndFinanceFinishesTheApprovedTransform() throws Exception {
        // An older rejected row for customer 1. The checks below read the new row by id, showing
        // the transform acts on the new row.
        jdbc.update("INSERT INTO custom_activity_hundred (custom_id, login, status) VALUES (1, 1001, ?)", Constants.REJECTED_STATUS);
        Long id = inPhase(1, 1001, Constants.APPLY_REAL_STATUS, Constants.APPLY_REAL_STATUS, "NOW() + INTERVAL 1 DAY", "NULL");
        String token = "c1";

        // Applying for the transform sets activity_status to APPLY_STATUS and close trade to
        // processing. It closes the login, unsubscribes the follow and sends a risk close-trade
        // record that names the close-trade queue, with 30000 as the third argument.
        post(URL + "/custom/transform/apply", "{}", token).andExpect(jsonPath("$.code").value(200));
        Map<String, Object> row = row("custom_activity_hundred", id);
        assertThat(row.get("activity_status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(row.get("close_trade_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        assertThat(loginRow(1001).get("valid")).isEqualTo(0);
        verify(followDealSubscribeFeignService).activityUnsubscribe(any());
        verify(mqSendService).send(eq("RISK_CLOSE_TRADE_RECORD"), contains("CUSTOM_ACTIVITY_HUNDRED.CLOSE_TRADE"), eq(30000L));
        // A second transform apply is refused.
        post(URL + "/custom/transform/apply", "{}", token).andExpect(jsonPath("$.msg").value("not_permit"));

        // The balance of 130 is what the approval takes back.
        jdbc.update("UPDATE mt_account SET balance = 130 WHERE login = 1001");
        // Worked example with a 100 credit and 130 balance: -100 credit with no note, -130 balance
        // noted TRANSFORM_BALANCE, then +100 credit noted TRANSFORM_CREDIT, in that order.
        post(URL + "/manager/transform/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + ",\"approveDesc\":\"fine\"}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(Constants.MANAGER_CREDIT, -100, null),
                        tuple(Constants.MANAGER_BALANCE, -130, "CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_BALANCE"),
                        tuple(Constants.MANAGER_CREDIT, 100, "CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_CREDIT"));
        row = row("custom_activity_hundred", id);
        assertThat(row.get("activity_status")).isEqualTo(Constants.PASSED_STATUS);
        assertThat(row.get("balance_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        assertThat(row.get("credit_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        assertThat(row).containsEntry("approve_desc", "fine");
        // Approval sets the realization end more than 27 days ahead.
        assertThat(((Timestamp) row.get("realization_end_time")).getTime()).isGreaterThan(System.currentTimeMillis() + 27 * 86400000L);
        // A second approval is refused.
        post(URL + "/manager/transform/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("not_permit"));

        // After both answers, the credit and balance statuses complete and close_functions is
        // emptied. The login returns to group 3 with activation 0 and a quota_amount of 10.
        answer("CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_BALANCE", "{\"customId\":1}");
        answer("CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_CREDIT", "{\"customId\":1}");
        await(() -> row("custom_activity_hundred", id).get("credit_status"), Constants.MANAGER_COMPLETED_STATUS);
        await(() -> loginRow(1001).get("close_functions"), "");
        assertThat(row("custom_activity_hundred", id).get("balance_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
        assertThat(loginRow(1001)).containsEntry("group_type", 3L).containsEntry("activation", 0);
        assertThat((BigDecimal) loginRow(1001).get("quota_amount")).isEqualByComparingTo("10");
    }

    @Test
    void aRejectedTransformTakesTheCreditBackAndReopensTheLogin() throws Exception {
        Long id = inPhase(1, 1001, Constants.APPLY_STATUS, Constants.APPLY_REAL_STATUS, "NOW()", "NULL");
        // Closes the login, as a transform apply would.
        jdbc.update("UPDATE custom_login SET valid = 0 WHERE login = 1001");

        // Rejection adds only -100 credit, noted TRANSFORM_CREDIT. The balance status is completed
        // at once, because no balance moves.
        post(URL + "/manager/transform/approve", "{\"id\":" + id + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(lastAdds()).extracting(e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(-100, "CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_CREDIT"));
        assertThat(row("custom_activity_hundred", id).get("balance_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);

        answer("CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_CREDIT", "{\"customId\":1}");
        // The credit answer reopens the login, marks the activity rejected and restores group 3.
        await(() -> loginRow(1001).get("valid"), 1);
        assertThat(row("custom_activity_hundred", id).get("activity_status")).isEqualTo(Constants.REJECTED_STATUS);
        assertThat(loginRow(1001)).containsEntry("group_type", 3L);
    }

    @Test
    void customerRealizesAndTheTaskPaysOnTenLotsAndADeposit() throws Exception {
        Long id = inPhase(1, 1001, Constants.PASSED_STATUS, Constants.APPLY_REAL_STATUS, "NOW() - INTERVAL 1 DAY",
                "NOW() + INTERVAL 1 DAY");
        // A credit of 130 is what the task takes back.
        jdbc.update("UPDATE mt_account SET credit = 130 WHERE login = 1001");
        // The two MT4 closes from the last hours alone sum to 7 + 5.5 = 12.5 lots, above the ten
        // needed.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (1001, 'MT4', 7, NOW() - INTERVAL 1 HOUR), "
                + "(1001, 'MT4', 5.5, NOW() - INTERVAL 2 HOUR), (1001, 'MT4', 50, NOW() - INTERVAL 2 DAY), (1001, 'MT5', 50, NOW())");
        // The deposit check answers true, so the lots decide the outcome.
        when(financeDepositFeignService.getSuccessBooleanByActivity(any(com.crm.rely.backend.core.entity.base.SingleLongEntity.class)))
                .thenReturn(BaseResultDto.success(true));

        // Applying sets realization_status to APPLY_STATUS and closes the login. A second apply is
        // refused.
        post(URL + "/custom/realization/apply", "{}", "c1").andExpect(jsonPath("$.code").value(200));
        assertThat(row("custom_activity_hundred", id).get("realization_status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(loginRow(1001).get("valid")).isEqualTo(0);
        post(URL + "/custom/realization/apply", "{}", "c1").andExpect(jsonPath("$.msg").value("not_permit"));

        // Worked example: the whole credit of 130 goes as -130 noted REALIZATION_CREDIT, and the
        // 100 given is paid as balance, noted REALIZATION_BALANCE.
        service.automaticApproveRealization();
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType, e -> e.getAmount().intValue(), FinanceDepositGiveAddEntity::getNote)
                .containsExactly(tuple(Constants.MANAGER_CREDIT, -130, "CUSTOM_ACTIVITY_HUNDRED.REALIZATION_CREDIT"),
                        tuple(Constants.MANAGER_BALANCE, 100, "CUSTOM_ACTIVITY_HUNDRED.REALIZATION_BALANCE"));
        Map<String, Object> row = row("custom_activity_hundred", id);
        assertThat(row.get("realization_status")).isEqualTo(Constants.PASSED_STATUS);
        assertThat(row.get("realization_balance_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);

        // Both answers complete both statuses and reopen the login.
        answer("CUSTOM_ACTIVITY_HUNDRED.REALIZATION_CREDIT", "{\"customId\":1}");
        answer("CUSTOM_ACTIVITY_HUNDRED.REALIZATION_BALANCE", "{\"customId\":1}");
        await(() -> loginRow(1001).get("valid"), 1);
        row = row("custom_activity_hundred", id);
        assertThat(row.get("realization_credit_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
        assertThat(row.get("realization_balance_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void aFinanceAnswerBeforeTheTaskWritesTheRowIsKept() throws Exception {
        Long id = inPhase(1, 1001, Constants.PASSED_STATUS, Constants.APPLY_STATUS, "NOW() - INTERVAL 1 DAY", "NOW()");
        // Closes the login, as a realization apply would.
        jdbc.update("UPDATE custom_login SET valid = 0 WHERE login = 1001");
        // Exactly 10 lots. realizationIsRejectedUnderTenLotsOrWithoutADeposit shows that 9.9 is
        // refused.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (1001, 'MT4', 10, NOW() - INTERVAL 1 HOUR)");
        when(financeDepositFeignService.getSuccessBooleanByActivity(any(com.crm.rely.backend.core.entity.base.SingleLongEntity.class)))
                .thenReturn(BaseResultDto.success(true));
        // Finance pays the balance and answers before the task goes on.
        when(financeDepositGiveFeignService.adds(anyList())).thenAnswer(call -> {
            // Sent inside the adds call. await in the same thread holds the task until the
            // listener has stored the completed balance status.
            answer("CUSTOM_ACTIVITY_HUNDRED.REALIZATION_BALANCE", "{\"customId\":1}");
            await(() -> row("custom_activity_hundred", id).get("realization_balance_status"), Constants.MANAGER_COMPLETED_STATUS);
            return BaseResultDto.success();
        });

        service.automaticApproveRealization();
        // Both statuses must still be completed after the task, so the task's write did not reset
        // the early balance answer.
        answer("CUSTOM_ACTIVITY_HUNDRED.REALIZATION_CREDIT", "{\"customId\":1}");
        await(() -> loginRow(1001).get("valid"), 1);
        assertThat(row("custom_activity_hundred", id)).containsEntry("realization_balance_status", Constants.MANAGER_COMPLETED_STATUS)
                .containsEntry("realization_credit_status", Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void realizationIsRejectedUnderTenLotsOrWithoutADeposit() throws Exception {
        Long few = inPhase(1, 1001, Constants.PASSED_STATUS, Constants.APPLY_STATUS, "NOW() - INTERVAL 1 DAY", "NOW()");
        Long noDeposit = inPhase(2, 2001, Constants.PASSED_STATUS, Constants.APPLY_STATUS, "NOW() - INTERVAL 1 DAY", "NOW()");
        // Login 1001 has 9.9 lots, below ten. Login 2001 has 10 lots but is refused through the
        // deposit check, which is stubbed false.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (1001, 'MT4', 9.9, NOW() - INTERVAL 1 HOUR), "
                + "(2001, 'MT4', 10, NOW() - INTERVAL 1 HOUR)");
        when(financeDepositFeignService.getSuccessBooleanByActivity(any(com.crm.rely.backend.core.entity.base.SingleLongEntity.class)))
                .thenReturn(BaseResultDto.success(false));

        // Both are rejected. The balance status completes with nothing paid, while the credit
        // stays processing.
        service.automaticApproveRealization();
        for (Long id : new Long[]{few, noDeposit}) {
            Map<String, Object> row = row("custom_activity_hundred", id);
            assertThat(row.get("realization_status")).isEqualTo(Constants.REJECTED_STATUS);
            assertThat(row.get("realization_balance_status")).isEqualTo(Constants.MANAGER_COMPLETED_STATUS);
            assertThat(row.get("realization_credit_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        }
        // The latest adds list holds only a credit entry.
        assertThat(lastAdds()).extracting(FinanceDepositGiveAddEntity::getType).containsExactly(Constants.MANAGER_CREDIT);
    }

    @Test
    void theTasksEndTheSevenDaysAndTheMonth() throws Exception {
        // Four rows: week ended a minute ago, running ends tomorrow, and month's realization ended
        // a minute ago.
        Long week = inPhase(1, 1001, Constants.APPLY_REAL_STATUS, Constants.APPLY_REAL_STATUS, "NOW() - INTERVAL 1 MINUTE", "NULL");
        Long running = inPhase(2, 2001, Constants.APPLY_REAL_STATUS, Constants.APPLY_REAL_STATUS, "NOW() + INTERVAL 1 DAY", "NULL");
        Long month = inPhase(3, 3001, Constants.PASSED_STATUS, Constants.APPLY_REAL_STATUS, "NOW() - INTERVAL 30 DAY",
                "NOW() - INTERVAL 1 MINUTE");

        // The transform task closes week's login and sends its risk record. The realization task
        // moves month to APPLY_STATUS. Running is untouched, and login 2001 stays valid.
        service.automaticApplyTransform();
        service.automaticApplyRealization();
        assertThat(row("custom_activity_hundred", week).get("activity_status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(row("custom_activity_hundred", week).get("close_trade_status")).isEqualTo(Constants.MANAGER_PROCESSING_STATUS);
        assertThat(row("custom_activity_hundred", running).get("activity_status")).isEqualTo(Constants.APPLY_REAL_STATUS);
        assertThat(row("custom_activity_hundred", month).get("realization_status")).isEqualTo(Constants.APPLY_STATUS);
        assertThat(loginRow(1001).get("valid")).isEqualTo(0);
        assertThat(loginRow(2001).get("valid")).isEqualTo(1);
        assertThat(loginRow(3001).get("valid")).isEqualTo(0);
        verify(mqSendService).send(eq("RISK_CLOSE_TRADE_RECORD"), contains("\"login\":1001"), anyLong());
        verify(mqSendService, never()).send(eq("RISK_CLOSE_TRADE_RECORD"), contains("\"login\":2001"), anyLong());

        // Risk's answer is keyed by login, and it completes week's close trade.
        answer("CUSTOM_ACTIVITY_HUNDRED.CLOSE_TRADE", "{\"login\":1001}");
        await(() -> row("custom_activity_hundred", week).get("close_trade_status"), Constants.MANAGER_COMPLETED_STATUS);
    }

    @Test
    void managerListsCommentsExportsAndDeletes() throws Exception {
        Long first = joined(1, 1001);
        Long second = joined(2, 2001);
        // Stamps: user 9 has A1B2 and user 8 has A7. The second row is moved to agent 8.
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (9, 'A1B2'), (8, 'A7')");
        jdbc.update("UPDATE custom_activity_hundred SET agent_id = 8 WHERE id = ?", second);
        post(URL + "/manager/comment", "{\"hundredId\":" + first + ",\"content\":\"called\"}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/comment", "{\"hundredId\":" + first + ",\"content\":\"again\"}").andExpect(jsonPath("$.code").value(200));

        // Comments come newest first: "again", then "called".
        post(URL + "/manager/search/list/comment", "{\"hundredId\":" + first + "}")
                .andExpect(jsonPath("$.data[*].content", contains("again", "called")));
        // With row 1 the total is still 2. The newer row comes first, and the plain list carries
        // no comments.
        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].id").value(second))
                .andExpect(jsonPath("$.data[0].comments").doesNotExist());
        // A sale with stamp A1 gets only the first row, with its two comments, and not the row
        // whose agent has stamp A7.
        post(URL + "/manager/search/list", "{}", login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":5,\"stamp\":\"A1\"}}"))
                .andExpect(jsonPath("$.data[*].id", contains(first.intValue())))
                .andExpect(jsonPath("$.data[0].comments", hasSize(2)));
        // Export returns both rows, without comments on the second.
        post(URL + "/manager/export", "{\"export\":1}").andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[1].comments").doesNotExist());
        post(URL + "/manager/search/single", "{\"id\":" + first + "}").andExpect(jsonPath("$.data.login").value(1001));

        // A delete that includes the unknown -1 still succeeds for the real id. Deleting only -1
        // answers info_not_found.
        post(URL + "/manager/delete", "{\"ids\":[" + first + ",-1]}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/search/single", "{\"id\":" + first + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/manager/delete", "{\"ids\":[-1]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
