/*
 * Covers the activity application flow: a customer applies a login to a web_activity, a manager
 * approves or rejects it, the customer marks it complete, and a manager confirms or undoes that
 * completion. Other endpoints list, export, edit and delete applications, and check whether a
 * running application blocks functions of a login. Each test starts from emptied tables with one
 * customer, two logins of group_type 10, and that customer's session token. Activities built by
 * activity() carry group_type_activity 20 and group_type_complete 30, which are the groups a login
 * moves to on approval and on completion, as groupType() reads back. The finance, MQ, account and
 * push clients are mocks, checked with captors.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountBalanceDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityApplyControllerTest extends ActivityTestSupport {

    /**
     * CUSTOM is the custom_info id of the test customer. LOGIN and LOGIN + 1 are its two seeded
     * logins.
     */
    private static final long CUSTOM = 48001;
    private static final long LOGIN = 48101;





    /**
     * Session token of CUSTOM, renewed in clean before each test.
     */
    private String customer;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"custom_activity_apply", "custom_login", "custom_info", "user_info", "web_activity",
                "web_activity_login_type", "web_activity_group_type", "web_activity_close_function", "sys_reasons_refusal"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Removes the Redis keys beginning with the customer id. Applying leaves a
        // CUSTOM:LOGIN:activityId key, and while that key exists a repeat apply fails with
        // no_repeat_submit_error.
        redis.delete(redis.keys(CUSTOM + "*"));
        jdbc.update("INSERT INTO custom_info (id, c_id, country, first_name, last_name, email) VALUES (?, 5001, 'CN', 'Ming', 'Li', 'li@x.com')", CUSTOM);
        // Ids 1 and 2 are the agent_ids given to LOGIN and LOGIN + 1 below.
        jdbc.update("INSERT INTO user_info (id, name, stamp) VALUES (1, 'Sue', 'S1-2'), (2, 'Tom', 'S9')");
        // LOGIN is type 1 on MT4 under agent 1, and LOGIN + 1 is type 2 on MT5 under agent 2. Only
        // type 1 matches the login type that activity() allows.
        jdbc.update("INSERT INTO custom_login (custom_id, login, platform, type, group_type, agent_id) VALUES (?, ?, 'MT4', 1, 10, 1), (?, ?, 'MT5', 2, 10, 2)",
                CUSTOM, LOGIN, CUSTOM, LOGIN + 1);
        customer = login("apply-c", "{\"customInfo\":{\"id\":" + CUSTOM + ",\"cId\":5001,\"country\":\"CN\",\"firstName\":\"Ming\",\"lastName\":\"Li\"}}");
        // Approvals give successfully by default. The rejection test restubs add to return an
        // error before its second approval.
        when(financeDepositGiveFeignService.add(any())).thenReturn(BaseResultDto.success());
    }

    /**
     * Creates a valid activity that runs from 2020-01-01 to end and gives 50 with fund_type 1,
     * with number starting at 0. A null creditLoss leaves credit_loss unset. The id is read back
     * as the largest in the table, which is the row just inserted.
     */
    private Long activity(String end, Integer creditLoss) {
        jdbc.update("INSERT INTO web_activity (title, lang, valid, start_time, end_time, group_type_activity, group_type_complete, fund_type, give_amount, credit_loss, number) "
                + "VALUES ('Spring', 'cn', 1, '2020-01-01', ?, 20, 30, 1, 50, ?, 0)", end, creditLoss);
        Long id = jdbc.queryForObject("SELECT MAX(id) FROM web_activity", Long.class);
        // Login type 1 is the only type allowed in this activity.
        jdbc.update("INSERT INTO web_activity_login_type (activity_id, login_type) VALUES (?, 1)", id);
        // The two close functions '3' and '6' are copied onto an application as the string "3,6".
        jdbc.update("INSERT INTO web_activity_close_function (activity_id, close_function) VALUES (?, '3'), (?, '6')", id, id);
        return id;
    }

    /**
     * Applies LOGIN as the customer with addTime 2024-05-01 10:00:00, the time the date filter of
     * the list is later tested against. The new application id is read back as the largest id.
     */
    private Long apply(Long activityId) throws Exception {
        post("/custom/activity/custom/apply", "{\"activityId\":" + activityId + ",\"login\":" + LOGIN + ",\"participationNote\":\"hi\",\"addTime\":\"2024-05-01 10:00:00\"}", customer)
                .andExpect(jsonPath("$.msg").value("success"));
        return jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_apply", Long.class);
    }

    private Map<String, Object> row(Long id) {
        return jdbc.queryForMap("SELECT * FROM custom_activity_apply WHERE id = ?", id);
    }

    /**
     * Read as Long, so it is compared with 10L, 20L or 30L.
     */
    private Object groupType() {
        return jdbc.queryForObject("SELECT group_type FROM custom_login WHERE login = ?", Long.class, LOGIN);
    }

    @Test
    void customerAppliesAndReadsTheApplications() throws Exception {
        Long activityId = activity("2099-01-01", 30);
        Long id = apply(activityId);
        // A new application is pending (status 1) and not completed (0). Its name is last name
        // then first name, "LiMing". c_id comes from the customer, and agent_id and platform come
        // from LOGIN.
        assertThat(row(id)).containsEntry("status", 1).containsEntry("complete_status", 0).containsEntry("close_functions", "3,6")
                .containsEntry("name", "LiMing").containsEntry("c_id", 5001L).containsEntry("agent_id", 1L).containsEntry("platform", "MT4");
        assertThat((String) row(id).get("serial")).startsWith("AC");
        // Applying copies the activity's credit_loss of 30 onto the login row.
        assertThat(jdbc.queryForObject("SELECT credit_loss FROM custom_login WHERE login = ?", Integer.class, LOGIN)).isEqualTo(30);

        // The 10:00 application is found even though both bounds are midnight of 2024-05-01.
        post("/custom/activity/custom/list", "{\"startDate\":\"2024-05-01 00:00:00\",\"endDate\":\"2024-05-01 00:00:00\"}", customer)
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].title").value("Spring"));
        // A start date one day later finds nothing.
        post("/custom/activity/custom/list", "{\"startDate\":\"2024-05-02 00:00:00\"}", customer).andExpect(jsonPath("$.pager.total").value(0));
        // info returns every login of the customer, with status 1 for the login that applied and 0
        // for the one that did not.
        post("/custom/activity/custom/info", "{\"activityId\":" + activityId + "}", customer)
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[?(@.login == " + LOGIN + ")].status").value(1))
                .andExpect(jsonPath("$.data[?(@.login == " + (LOGIN + 1) + ")].status").value(0));

        // An immediate second apply is stopped by the Redis key that the first apply left.
        post("/custom/activity/custom/apply", "{\"activityId\":" + activityId + ",\"login\":" + LOGIN + "}", customer)
                .andExpect(jsonPath("$.msg").value("no_repeat_submit_error"));
        // Once the key is gone, the database check still refuses a second application for the same
        // login and activity.
        redis.delete(CUSTOM + ":" + LOGIN + ":" + activityId);
        post("/custom/activity/custom/apply", "{\"activityId\":" + activityId + ",\"login\":" + LOGIN + "}", customer)
                .andExpect(jsonPath("$.msg").value("activity_apply_exist_error"));
    }

    @Test
    void applicationNeedsAnOpenActivityForTheLogin() throws Exception {
        // Each of the four applies below breaks one rule: the activity has ended, the login's
        // group type is excluded, the login type is not allowed, or the login's credit_loss
        // conflicts with the activity's.
        Long ended = activity("2021-01-01", null);
        post("/custom/activity/custom/apply", "{\"activityId\":" + ended + ",\"login\":" + LOGIN + "}", customer)
                .andExpect(jsonPath("$.msg").value("activity_expire_error"));
        Long otherGroup = activity("2099-01-01", null);
        // A group_type row of 11 limits the activity to group 11, and LOGIN is in group 10.
        jdbc.update("INSERT INTO web_activity_group_type (activity_id, group_type) VALUES (?, 11)", otherGroup);
        post("/custom/activity/custom/apply", "{\"activityId\":" + otherGroup + ",\"login\":" + LOGIN + "}", customer)
                .andExpect(jsonPath("$.msg").value("activity_group_type_error"));
        Long open = activity("2099-01-01", 30);
        // LOGIN + 1 is type 2, and the activity allows only type 1.
        post("/custom/activity/custom/apply", "{\"activityId\":" + open + ",\"login\":" + (LOGIN + 1) + "}", customer)
                .andExpect(jsonPath("$.msg").value("activity_account_type_error"));
        // A login that already holds credit_loss 20 is refused by an activity whose credit_loss is
        // 30.
        jdbc.update("UPDATE custom_login SET credit_loss = 20 WHERE login = ?", LOGIN);
        post("/custom/activity/custom/apply", "{\"activityId\":" + open + ",\"login\":" + LOGIN + "}", customer)
                .andExpect(jsonPath("$.msg").value("login_not_allowed_activity_error"));
        // None of the refused applies wrote an application row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_apply", Integer.class)).isZero();
    }

    @Test
    void managerPassesAnApplication() throws Exception {
        Long activityId = activity("2099-01-01", null);
        Long id = apply(activityId);
        // Approving with status 2 records approve_user, moves LOGIN to group 20 and raises the
        // activity's number from 0 to 1. It also gives 50 with type 1 through finance add, sends a
        // notice and an email over MQ, and pushes a websocket message to the customer.
        post("/custom/activity/manager/approve", "{\"id\":" + id + ",\"status\":2,\"approveUser\":\"boss\"}")
                .andExpect(jsonPath("$.code").value(200));

        assertThat(row(id)).containsEntry("status", 2).containsEntry("approve_user", "boss");
        assertThat(groupType()).isEqualTo(20L);
        assertThat(jdbc.queryForObject("SELECT number FROM web_activity WHERE id = ?", Integer.class, activityId)).isEqualTo(1);
        ArgumentCaptor<FinanceDepositGiveAddEntity> give = ArgumentCaptor.forClass(FinanceDepositGiveAddEntity.class);
        verify(financeDepositGiveFeignService).add(give.capture());
        assertThat(give.getValue().getLogin()).isEqualTo(LOGIN);
        assertThat(give.getValue().getAmount()).isEqualByComparingTo("50");
        assertThat(give.getValue().getType()).isEqualTo(1);
        ArgumentCaptor<Object> notice = ArgumentCaptor.forClass(Object.class);
        verify(mqSendService).send(eq("WEB_NOTICE_PUT_RECORD"), notice.capture());
        WebNoticeRecordAndEmailMqEntity sent = (WebNoticeRecordAndEmailMqEntity) notice.getValue();
        assertThat(sent.getCId()).isEqualTo(5001L);
        assertThat(sent.getEmailSendEntity().getUsers()).isEqualTo("li@x.com");
        assertThat(sent.getEmailSendEntity().getTemplateName()).isEqualTo("ACTIVITY_APPROVE_SEND_CN");
        verify(mqSendService).send(eq("EMAIL.NEW"), any(SysEmailSendEntity.class));
        ArgumentCaptor<WebsocketPushMessageByCustomIdEntity> push = ArgumentCaptor.forClass(WebsocketPushMessageByCustomIdEntity.class);
        verify(pushMessageFeignService).pushMessageCustomIdNotice(push.capture());
        assertThat(push.getValue().getCustomId()).isEqualTo(CUSTOM);

        // A second decision on the passed application fails with cannot_appove. A status of 0 is
        // answered with not_permit.
        post("/custom/activity/manager/approve", "{\"id\":" + id + ",\"status\":3}").andExpect(jsonPath("$.msg").value("cannot_appove"));
        post("/custom/activity/manager/approve", "{\"id\":" + id + ",\"status\":0}").andExpect(jsonPath("$.msg").value("not_permit"));
    }

    @Test
    void rejectionAndAFailedGiveChangeNoLogin() throws Exception {
        // Refusal reason 4 is referenced by approveDesc "4". The email carries its content,
        // 'Papers missing', and not en_content.
        jdbc.update("INSERT INTO sys_reasons_refusal (id, content, en_content) VALUES (4, 'Papers missing', 'Missing papers')");
        Long first = apply(activity("2099-01-01", null));
        post("/custom/activity/manager/approve", "{\"id\":" + first + ",\"status\":3,\"approveDesc\":\"4\"}").andExpect(jsonPath("$.code").value(200));
        assertThat(row(first)).containsEntry("status", 3);
        // Rejection leaves LOGIN in group 10, and no give is requested.
        assertThat(groupType()).isEqualTo(10L);
        verify(financeDepositGiveFeignService, never()).add(any());
        ArgumentCaptor<SysEmailSendEntity> mail = ArgumentCaptor.forClass(SysEmailSendEntity.class);
        verify(mqSendService).send(eq("EMAIL.NEW"), mail.capture());
        assertThat(mail.getValue().getMap()).containsEntry("V_APPROVE_DESC_V", "Papers missing").containsEntry("V_ACTIVITY_NAME_V", "Spring");

        // The error message from finance is returned as msg. The application stays pending (status
        // 1) and LOGIN stays in group 10, so a failed give moves nothing.
        when(financeDepositGiveFeignService.add(any())).thenReturn(BaseResultDto.error("finance_refused"));
        Long second = apply(activity("2099-01-01", null));
        post("/custom/activity/manager/approve", "{\"id\":" + second + ",\"status\":2}").andExpect(jsonPath("$.msg").value("finance_refused"));
        assertThat(row(second)).containsEntry("status", 1);
        assertThat(groupType()).isEqualTo(10L);
    }

    @Test
    void passedApplicationIsCompletedAndUncompleted() throws Exception {
        Long id = apply(activity("2099-01-01", null));
        // The customer cannot mark an application complete before a manager has passed it.
        post("/custom/activity/custom/apply/complete", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.msg").value("not_permit"));
        post("/custom/activity/manager/approve", "{\"id\":" + id + ",\"status\":2}");
        // A manager cannot confirm completion until the customer has marked the application
        // complete.
        post("/custom/activity/manager/complete", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.msg").value("cannot_appove"));

        // A session for another customer id cannot complete this customer's application; it gets
        // info_not_found, and complete_status stays unchanged.
        String other = login("apply-o", "{\"customInfo\":{\"id\":" + (CUSTOM + 1) + "}}");
        post("/custom/activity/custom/apply/complete", "{\"id\":" + id + "}", other).andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(row(id).get("complete_status")).isNotEqualTo(1);
        post("/custom/activity/custom/apply/complete", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.code").value(200));
        assertThat(row(id)).containsEntry("complete_status", 1);
        // Completion cannot be undone before a manager has confirmed it.
        post("/custom/activity/manager/de/complete", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("cannot_appove"));
        // Confirmation sets complete_status 2, stores approve_desc and moves LOGIN to group 30.
        post("/custom/activity/manager/complete", "{\"id\":" + id + ",\"status\":2,\"approveDesc\":\"done\"}").andExpect(jsonPath("$.code").value(200));
        assertThat(row(id)).containsEntry("complete_status", 2).containsEntry("approve_desc", "done");
        assertThat(groupType()).isEqualTo(30L);

        // Undoing completion returns complete_status to 0 and LOGIN to group 20, the approval
        // group.
        post("/custom/activity/manager/de/complete", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(row(id)).containsEntry("complete_status", 0);
        assertThat(groupType()).isEqualTo(20L);
    }

    @Test
    void managerListsExportsAndEditsApplications() throws Exception {
        Long mine = apply(activity("2099-01-01", null));
        // A second, already passed application (status 2) for login 1 under agent 2, titled Other.
        jdbc.update("INSERT INTO custom_activity_apply (custom_id, login, platform, agent_id, status, title) VALUES (?, 1, 'MT5', 2, 2, 'Other')", CUSTOM);
        AccountBalanceDto balance = new AccountBalanceDto();
        balance.setBalance(new BigDecimal("123.5"));
        // Balances are keyed by login as a string. Only LOGIN gets 123.5, which the list shows as
        // balance.
        when(accountInfoFeignService.accountGetLogins(anyList())).thenReturn(Collections.singletonMap(String.valueOf(LOGIN), balance));
        String sale = login("apply-s", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":1,\"stamp\":\"S1\"}}");
        String market = login("apply-m", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":3,\"stamp\":\"S1\"}}");

        // The sale session, with stamp S1, sees only the agent 1 application, together with its
        // balance from the mocked account service.
        post("/custom/activity/manager/searcher/list", "{\"completeStatus\":1}", sale)
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].id").value(mine))
                .andExpect(jsonPath("$.data[0].balance").value(123.5));
        // The market session sees both applications.
        post("/custom/activity/manager/searcher/list", "{}", market).andExpect(jsonPath("$.pager.total").value(2));
        // The passed list holds only the status 2 row, "Other".
        post("/custom/activity/manager/searcher/passed/list", "{}", market)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].title").value("Other"));
        post("/custom/activity/manager/searcher/export", "{}", sale)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(LOGIN));
        post("/custom/activity/manager/searcher/passed/export", "{}", market).andExpect(jsonPath("$.data[0].title").value("Other"));

        // The edited fund type, give amount and credit limit show in single, while the
        // participation note from the apply is kept.
        post("/custom/activity/manager/update", "{\"id\":" + mine + ",\"fundType\":2,\"giveAmount\":10,\"creditLimit\":5}").andExpect(jsonPath("$.code").value(200));
        post("/custom/activity/manager/searcher/single", "{\"id\":" + mine + "}")
                .andExpect(jsonPath("$.data.fundType").value(2))
                .andExpect(jsonPath("$.data.creditLimit").value(5))
                .andExpect(jsonPath("$.data.participationNote").value("hi"));
        // After a delete, single returns info_not_found, and deleting the same id again fails with
        // info_not_found.
        post("/custom/activity/manager/delete", "{\"ids\":[" + mine + "]}").andExpect(jsonPath("$.code").value(200));
        post("/custom/activity/manager/searcher/single", "{\"id\":" + mine + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/custom/activity/manager/delete", "{\"ids\":[" + mine + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void runningApplicationClosesTheFunctionsOfItsLogin() throws Exception {
        // LOGIN has an application with complete_status 1 that closes '3'. LOGIN + 1 has one with
        // complete_status 2 that closes '4'.
        jdbc.update("INSERT INTO custom_activity_apply (custom_id, login, status, complete_status, close_functions) VALUES (?, ?, 2, 1, '3'), (?, ?, 2, 2, '4')",
                CUSTOM, LOGIN, CUSTOM, LOGIN + 1);
        // For LOGIN, the pay check refuses function 6 while the ib check accepts 4. LOGIN + 1,
        // whose application has complete_status 2, passes the pay check.
        post("/custom/activity/pay/validated/login", "{\"customId\":" + CUSTOM + ",\"login\":" + LOGIN + ",\"closeFunction\":\"6\"}")
                .andExpect(jsonPath("$.msg").value("login_pause_service"));
        post("/custom/activity/ib/validated/login", "{\"customId\":" + CUSTOM + ",\"login\":" + LOGIN + ",\"closeFunction\":\"4\"}")
                .andExpect(jsonPath("$.code").value(200));
        post("/custom/activity/pay/validated/login", "{\"customId\":" + CUSTOM + ",\"login\":" + (LOGIN + 1) + ",\"closeFunction\":\"4\"}")
                .andExpect(jsonPath("$.code").value(200));
        // The list check fails with login_pause_service when any entry is refused, here the LOGIN
        // entry.
        post("/custom/activity/pay/validated/login/list", "[{\"login\":" + (LOGIN + 1) + ",\"closeFunction\":\"3\"},{\"login\":" + LOGIN + ",\"closeFunction\":\"3\"}]")
                .andExpect(jsonPath("$.msg").value("login_pause_service"));
        // The logins check fails with login_pause_service when one of the logins is refused.
        post("/custom/activity/pay/validated/logins", "{\"customId\":" + CUSTOM + ",\"logins\":[" + LOGIN + "," + (LOGIN + 1) + "],\"closeFunction\":\"7\"}")
                .andExpect(jsonPath("$.msg").value("login_pause_service"));
        // Strict JSON comparison: only LOGIN appears, mapped to its close function "3". LOGIN + 1,
        // whose application has complete_status 2, is absent.
        post("/custom/activity/ib/close/functions", "[" + LOGIN + "," + (LOGIN + 1) + "]")
                .andExpect(content().json("{\"" + LOGIN + "\":[\"3\"]}", true));
    }
}
