/*
 * Integration tests drive the surplus-give activity through its HTTP endpoints and through direct
 * service calls. They then check the rows it writes, using the jdbc template, and the messages it
 * leaves on the CUSTOM_ACTIVITY_GIVE, RISK_REVOKE_CREDIT_RULE_LOGIN and EMAIL.NEW queues. Before
 * every test the tables are emptied and reseeded with the activity config, two reward tiers, two
 * customers under a two-level IB chain, and their logins and MT accounts. The finance deposit
 * lookup is stubbed to 800 and the queues are drained, so each test sees only its own messages.
 * Helpers join as customer 601, insert running rows directly, read single columns and drain queues
 * into lists.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.CustomActivitySurplusGiveServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivitySurplusGiveControllerTest extends ActivityTestSupport {

    /**
     * Customer routes take a session as the last argument of post; routes under /manager take the
     * manager session or none.
     */
    private static final String URL = "/custom/activity/surplus";

    @Autowired
    private CustomActivitySurplusGiveServiceImpl service;

    @Autowired
    private JmsTemplate jms;

    private String customer;

    private String manager;

    @BeforeEach
    void clean() {
        // Every table the tests touch is emptied first, so join's lookup by login 7001 and give's
        // MAX(id) see only rows made in this test.
        for (String table : new String[]{"custom_activity_surplus_give", "custom_activity_surplus_operate", "custom_activity_surplus_rule",
                "custom_activity_surplus_exclude", "custom_activity_give", "web_activity_surplus", "custom_info", "custom_login",
                "user_info", "sys_config", "mt_account", "trade_history"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // An empty deposit cid list makes custom/info answer a plain boolean; the listed-customers
        // test fills it with 90601 to get the object form.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID', ''), "
                + "('CUSTOM_ACTIVITYU_SURPLUS_GIVE', '2020-01-01'), ('CUSTOM_ACTIVITYU_SURPLUS_LOGIN_TYPE', '1,8')");
        // Country picks the template asserted later: 601 in GB gets _EN mails, 602 in CN gets _CN
        // mails; both sit under agent 71.
        jdbc.update("INSERT INTO custom_info (id, c_id, country, first_name, last_name, email, agent_id) VALUES "
                + "(601, 90601, 'GB', 'Ann', 'Lee', 'ann@example.com', 71), (602, 90602, 'CN', 'Lei', 'Li', 'li@example.com', 71)");
        // IB 71's stamp extends IB 70's, so an activity naming IB70 as agent reaches agent 71's
        // customers, while excluding IB71 hides them.
        jdbc.update("INSERT INTO user_info (id, ib_no, stamp, pid) VALUES (70, 'IB70', 'S70', NULL), (71, 'IB71', 'S70-71', 70)");
        // 601 owns MT4 login 7001 of type 1; 602 owns MT5 login 7002 of type 8 and MT4 login 7003
        // of type 1.
        jdbc.update("INSERT INTO custom_login (custom_id, c_id, login, platform, type) VALUES "
                + "(601, 90601, 7001, 'MT4', 1), (602, 90602, 7002, 'MT5', 8), (602, 90602, 7003, 'MT4', 1)");
        jdbc.update("INSERT INTO mt_account (login, platform, custom_id, equity, credit) VALUES (7001, 'MT4', 601, 1500, 0), (7002, 'MT5', 602, 900, 100)");
        // Level 1 needs a 500 deposit for a 100 credit and 2 lots; level 2 needs 2000 for 400 and
        // 5 lots. With the stubbed 800 only level 1 qualifies.
        jdbc.update("INSERT INTO custom_activity_surplus_rule (activity_id, level, need_amount, amount, need_volume, credit_amount) VALUES "
                + "(3, 1, 500, 100, 2, 300), (3, 2, 2000, 400, 5, 1000)");
        // The state LDN in this session is what web_activity_surplus.state is matched against.
        customer = login("surplus-c", "{\"customInfo\":{\"id\":601,\"cId\":90601,\"country\":\"GB\",\"state\":\"LDN\"}}");
        manager = login("surplus-m", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7,\"name\":\"Amy\"}}");
        when(financeDepositFeignService.getSurplusDepositAmount(any())).thenReturn(new BigDecimal(800));
        // Bounds how long received waits before deciding a queue is empty.
        jms.setReceiveTimeout(500);
        // Deleting rows does not touch the broker's queues, so messages from earlier tests are
        // drained here.
        for (String queue : new String[]{"CUSTOM_ACTIVITY_GIVE", "RISK_REVOKE_CREDIT_RULE_LOGIN", "EMAIL.NEW"}) {
            received(queue);
        }
    }

    /**
     * Pulls text messages until a receive times out and returns null, so an empty list means
     * nothing arrived within 500 ms.
     */
    private List<String> received(String queue) {
        List<String> messages = new ArrayList<>();
        for (Object message = jms.receiveAndConvert(queue); message != null; message = jms.receiveAndConvert(queue)) {
            messages.add((String) message);
        }
        return messages;
    }

    /**
     * Level 1 is the tier the 800 deposit satisfies. The id lookup relies on the cleaned table
     * holding one row for login 7001.
     */
    private Long join() throws Exception {
        post(URL + "/custom/add", "{\"login\":7001,\"platform\":\"MT4\",\"level\":1,\"addTime\":\"2026-01-01 00:00:00\"}", customer)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT id FROM custom_activity_surplus_give WHERE login = 7001", Long.class);
    }

    /**
     * Returns the driver's Java type, so integer columns compare with isEqualTo(1) and decimals
     * need a BigDecimal cast.
     */
    private Object column(String column, Long id) {
        return jdbc.queryForObject("SELECT " + column + " FROM custom_activity_surplus_give WHERE id = ?", Object.class, id);
    }

    /**
     * Inserts a running row without the add endpoint: status 1, revoke_credit 1, withdraw_status
     * 1, a 100 credit, 2 lots needed, deposit 800. It is dated one day back, so only trades closed
     * since then count.
     */
    private Long give(long customId, long login, String platform, String endDate) {
        jdbc.update("INSERT INTO custom_activity_surplus_give (custom_id, login, platform, status, revoke_credit, withdraw_status, amount, "
                + "need_volume, deposit_amount, complete_volume, balance, add_time, end_date) VALUES (?, ?, ?, 1, 1, 1, 100, 2, 800, 0, 900, "
                + "NOW() - INTERVAL 1 DAY, ?)", customId, login, platform, endDate);
        return jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_surplus_give", Long.class);
    }

    @Test
    void customerSeesTheActivityTheTiersAndTheLoginsTheyMayJoinWith() throws Exception {
        post(URL + "/custom/info", "{}", customer).andExpect(jsonPath("$.data").value(true));
        // The 800 deposit reaches tier 1's 500 but not tier 2's 2000, so only the first tier is
        // flagged.
        post(URL + "/custom/deposit/amount", "{\"login\":7001}", customer)
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].giveFlag").value(true))
                .andExpect(jsonPath("$.data[1].giveFlag").value(nullValue()));

        jdbc.update("INSERT INTO custom_activity_surplus_exclude (login) VALUES (7004), (7005), (7005), (7006)");
        jdbc.update("INSERT INTO custom_activity_give (custom_id, login, activity_status) VALUES (601, 7002, 1)");
        List<AccountInfoDto> accounts = new ArrayList<>();
        // Traced through the dropdown: 7001 stays. 7002 is held by 601's active
        // custom_activity_give row, and 7003's type 2 is outside '1,8'. 7004 to 7006 are excluded,
        // duplicate 7005 included. One login remains.
        for (long[] account : new long[][]{{7001, 1}, {7002, 8}, {7003, 2}, {7004, 1}, {7005, 8}, {7006, 1}}) {
            AccountInfoDto dto = new AccountInfoDto();
            dto.setLogin(account[0]);
            dto.setType((int) account[1]);
            accounts.add(dto);
        }
        // Only customer 601's request matches; other calls get Mockito's default null.
        when(accountInfoFeignService.accountDropdown(argThat(entity -> entity != null && entity.getCustomId() == 601L))).thenReturn(BaseResultDto.success(accounts));
        post(URL + "/custom/account/dropdown", "{}", customer)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(7001));
        // Once 601 holds an active custom_activity_give row, info turns false.
        post(URL + "/custom/info", "{}", customer).andExpect(jsonPath("$.data").value(false));

        // An error result from the account service surfaces its msg unchanged.
        BaseResultDto<List<AccountInfoDto>> refused = BaseResultDto.error("account_error");
        when(accountInfoFeignService.accountDropdown(any())).thenReturn(refused);
        post(URL + "/custom/account/dropdown", "{}", customer).andExpect(jsonPath("$.msg").value("account_error"));
    }

    @Test
    void listedCustomersSeeTheCurrentActivityOfTheirStateAndIb() throws Exception {
        jdbc.update("UPDATE sys_config SET value = '90601' WHERE code = 'CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID'");
        // The row matches on state LDN, on IB70 as an ancestor of the customer's agent, and on a
        // window covering today.
        jdbc.update("INSERT INTO web_activity_surplus (id, state, agent_ib_no, start_date, end_date) VALUES (3, 'LDN,MAN', 'IB70', '2020-01-01', '2099-01-01')");
        post(URL + "/custom/info", "{}", customer)
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.customApply").value(1))
                .andExpect(jsonPath("$.data.id").value(3));

        // Excluding the customer's direct IB hides the activity.
        jdbc.update("UPDATE web_activity_surplus SET exclude_ib_no = 'IB71'");
        post(URL + "/custom/info", "{}", customer).andExpect(jsonPath("$.data.show").value(0));
        jdbc.update("UPDATE web_activity_surplus SET exclude_ib_no = NULL, state = 'MAN'");
        post(URL + "/custom/info", "{}", customer).andExpect(jsonPath("$.data.show").value(0));
        // Once the window has closed, the deposit lookup refuses.
        jdbc.update("UPDATE web_activity_surplus SET end_date = '2021-01-01'");
        post(URL + "/custom/deposit/amount", "{\"login\":7001}", customer).andExpect(jsonPath("$.msg").value("activity is not start"));
    }

    @Test
    void customerJoinsWithALoginAndTheCreditIsAsked() throws Exception {
        // Level 2 needs 2000 against the stubbed 800, so the join is refused and no row is
        // written.
        post(URL + "/custom/add", "{\"login\":7001,\"platform\":\"MT4\",\"level\":2,\"addTime\":\"2026-01-01 00:00:00\"}", customer)
                .andExpect(jsonPath("$.msg").value("deposit amount not enough，Please select the gear again"));
        Long id = join();
        assertThat(column("status", id)).isEqualTo(1);
        // balance copies 7001's equity 1500; deposit_amount is the stubbed 800.
        assertThat((BigDecimal) column("balance", id)).isEqualByComparingTo("1500");
        assertThat((BigDecimal) column("deposit_amount", id)).isEqualByComparingTo("800");
        // The end date derives from the request's addTime, not the current date.
        assertThat(column("end_date", id).toString()).startsWith("2026-01-31");
        assertThat(jdbc.queryForObject("SELECT operate FROM custom_activity_surplus_operate", String.class)).isEqualTo("add");
        // Joining also sends a rule-based credit revoke request for the login.
        assertThat(received("RISK_REVOKE_CREDIT_RULE_LOGIN")).singleElement().asString().contains("\"login\":7001", "\"platform\":\"MT4\"", "\"ratio\":20");
        // The credit give carries the tier's 100, type 2, the row id after a colon in its content,
        // and the callback queue name.
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).singleElement().asString()
                .contains("\"amount\":100", "\"type\":2", ":" + id + "\"", "CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK");

        post(URL + "/custom/search/list", "{}", customer).andExpect(jsonPath("$.data[0].needVolume").value(2));
        // A login already in the activity cannot join again.
        post(URL + "/custom/add", "{\"login\":7001,\"platform\":\"MT4\",\"level\":1,\"addTime\":\"2026-01-01 00:00:00\"}", customer)
                .andExpect(jsonPath("$.msg").value("custom_is_participate_activity"));
    }

    @Test
    void revokedCreditIsRecoveredAndTheRowCancelled() throws Exception {
        Long id = join();
        received("CUSTOM_ACTIVITY_GIVE");
        // Credit is still in place (revoke_credit 1), so recovery is refused.
        post(URL + "/custom/recover/creadit", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.msg").value("parameter_error"));
        // The test endpoint revokes asynchronously; the loop polls up to 50 × 100 ms = 5 s for
        // revoke_credit to read 2.
        post(URL + "/test", "{\"login\":7001}").andExpect(jsonPath("$.code").value(200));
        for (int i = 0; i < 50 && !Integer.valueOf(2).equals(column("revoke_credit", id)); i++) {
            Thread.sleep(100);
        }
        assertThat(column("revoke_credit", id)).isEqualTo(2);

        // At equity 200 the customer is told to recharge. The manager route restores the credit
        // anyway, setting revoke_credit to 1 and resending the 100.
        jdbc.update("UPDATE mt_account SET equity = 200 WHERE login = 7001");
        post(URL + "/custom/recover/creadit", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.msg").value("please recharge first"));
        post(URL + "/manager/recover/creadit", "{\"id\":" + id + "}", manager).andExpect(jsonPath("$.code").value(200));
        assertThat(column("revoke_credit", id)).isEqualTo(1);
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).singleElement().asString().contains("\"amount\":100");

        // Called directly, revokeCredit applies at once, setting revoke_credit to 2 for the next
        // checks.
        service.revokeCredit("{\"login\":7001}");
        // At equity 400 the customer's own recovery succeeds.
        jdbc.update("UPDATE mt_account SET equity = 400 WHERE login = 7001");
        // Customer 602's session cannot reach 601's row; revoke_credit stays 2.
        String other = login("surplus-o", "{\"customInfo\":{\"id\":602}}");
        post(URL + "/custom/recover/creadit", "{\"id\":" + id + "}", other).andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/custom/cancel", "{\"id\":" + id + "}", other).andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(column("revoke_credit", id)).isEqualTo(2);
        post(URL + "/custom/recover/creadit", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT operate_type FROM custom_activity_surplus_operate ORDER BY id DESC LIMIT 1", Integer.class)).isOne();

        // Cancelling sets status 3 and withdraws the 100 credit; last() skips the recovery's +100
        // message queued before it.
        post(URL + "/custom/cancel", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.code").value(200));
        assertThat(column("status", id)).isEqualTo(3);
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).last().asString().contains("\"amount\":-100");
        post(URL + "/manager/cancel", "{\"id\":" + id + "}", manager).andExpect(jsonPath("$.msg").value("custom is not cancel"));
    }

    @Test
    void managerCompletesListsAndExportsAndFinancePaysTheBonus() throws Exception {
        Long id = join();
        // Drains the join's credit message so only completion's is asserted.
        received("CUSTOM_ACTIVITY_GIVE");
        // Completion sets status 2, mails 601 the _EN success template and withdraws the 100
        // credit.
        post(URL + "/manager/complete", "{\"id\":" + id + "}", manager).andExpect(jsonPath("$.code").value(200));
        assertThat(column("status", id)).isEqualTo(2);
        assertThat(received("EMAIL.NEW")).singleElement().asString().contains("CUSTOM_ACTIVITY_SURPLUS_GIVE_SUCCESS_EN", "ann@example.com");
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).singleElement().asString().contains("\"amount\":-100");
        post(URL + "/manager/complete", "{\"id\":" + id + "}", manager).andExpect(jsonPath("$.msg").value("custom is not complete"));

        // With a second row, page 2 of size 1 holds 7001, so the later row sorts first.
        give(602, 7002, "MT5", "2099-01-01");
        post(URL + "/manager/search/list", "{\"page\":{\"current\":2,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].login").value(7001));
        post(URL + "/manager/export", "{}").andExpect(jsonPath("$", hasSize(2)));

        // The id after the colon in giveContent selects the row. depositStatus 2 sets
        // withdraw_status 2 and sends the 100 bonus as type 1.
        service.callbackCredit("{\"giveContent\":\"x:" + id + "\",\"depositStatus\":2}");
        assertThat(column("withdraw_status", id)).isEqualTo(2);
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).singleElement().asString().contains("\"amount\":100", "\"type\":1");
        // A repeated callback for a paid row sends nothing.
        service.callbackCredit("{\"giveContent\":\"x:" + id + "\",\"depositStatus\":2}");
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).isEmpty();
    }

    @Test
    void theDailyTaskClosesRowsByTheirVolumeAndEndDate() throws Exception {
        // Customer 609 has no custom_info row; with no trades it adds neither email nor give
        // message.
        give(609, 7009, "MT4", "2099-01-01");
        Long won = give(601, 7001, "MT4", "2099-01-01");
        Long lost = give(602, 7002, "MT5", "2020-01-01");
        Long running = give(602, 7003, "MT4", "2099-01-01");
        // 7001 has 1.5 + 0.5 = 2 lots since joining, meeting 2, so it completes; its 9-lot trade
        // predates joining. 7002's MT5 volume 150 counts as 1.5 lots, short of 2 with its end date
        // past, so it fails. 7003's 1 lot is short, but its end date lies ahead, so it keeps
        // running.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES "
                + "(7001, 'MT4', 1.5, NOW()), (7001, 'MT4', 0.5, NOW()), (7001, 'MT4', 9, NOW() - INTERVAL 2 DAY), "
                + "(7002, 'MT5', 150, NOW()), (7003, 'MT4', 1, NOW())");
        post(URL + "/surplusGiveCompleteTask", "{}").andExpect(jsonPath("$.code").value(200));

        assertThat(column("status", won)).isEqualTo(2);
        assertThat(column("status", lost)).isEqualTo(4);
        assertThat((BigDecimal) column("complete_volume", lost)).isEqualByComparingTo("1.5");
        assertThat(column("status", running)).isEqualTo(1);
        assertThat((BigDecimal) column("complete_volume", running)).isEqualByComparingTo("1");
        // Emails follow row order, success for 601 then failure for 602, and each closed row sends
        // one give message.
        List<String> emails = received("EMAIL.NEW");
        assertThat(emails).hasSize(2);
        assertThat(emails.get(0)).contains("CUSTOM_ACTIVITY_SURPLUS_GIVE_SUCCESS_EN");
        assertThat(emails.get(1)).contains("CUSTOM_ACTIVITY_SURPLUS_GIVE_FAIL_CN");
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).hasSize(2);
    }

    @Test
    void aWithdrawalEndsTheRunningRow() throws Exception {
        // The 300 withdrawal ends the row (status 4), removes the 100 credit and mails the _CN end
        // template with principal 500.00.
        Long id = give(602, 7002, "MT5", "2099-01-01");
        service.endUcoinReward("{\"customId\":602,\"login\":7002,\"amount\":300}");
        assertThat(column("status", id)).isEqualTo(4);
        assertThat(received("CUSTOM_ACTIVITY_GIVE")).singleElement().asString().contains("\"amount\":-100");
        assertThat(received("EMAIL.NEW")).singleElement().asString().contains("CUSTOM_ACTIVITY_SURPLUS_GIVE_END_CN", "\"V_PRINCIPAL_V\":\"500.00\"");
    }

    @Test
    void managerKeepsTheExcludedLogins() throws Exception {
        // The exclusion list's manager routes are called without a session.
        String exclude = URL + "/exclude/manager";
        post(exclude + "/add", "{\"login\":7001}").andExpect(jsonPath("$.code").value(200));
        post(exclude + "/add", "{\"login\":7002}").andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT id FROM custom_activity_surplus_exclude WHERE login = 7001", Long.class);
        // Update rewrites the login of an existing row.
        post(exclude + "/update", "{\"id\":" + id + ",\"login\":7005}").andExpect(jsonPath("$.code").value(200));
        post(exclude + "/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.login").value(7005));
        post(exclude + "/search/list", "{\"login\":7002}").andExpect(jsonPath("$.data", hasSize(1)));
        // Page 1 of size 1 holds 7002, the later row, while total still counts both.
        post(exclude + "/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].login").value(7002));
        post(exclude + "/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_surplus_exclude", Integer.class)).isOne();
        // An unknown id is refused with info_not_found.
        post(exclude + "/update", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
