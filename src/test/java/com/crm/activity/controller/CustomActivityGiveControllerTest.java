/*
 * Runs the deposit-give activity end to end: each test starts with an activity open for the IB
 * tree under stamp "top/" that pays 20% of a deposit up to 200 in all. Deposits posted to
 * /custom/activity/give/pay/add or passed to depositGiveAmount create one give row per login and
 * one record per payout. The scheduled jobs are called directly, finance's add calls go to a
 * mocked Feign service, and finance answers are fed back through financePaid. await polls the
 * database for the status changes that follow.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.crm.activity.service.impl.CustomActivityGiveAmountServiceImpl;
import com.crm.activity.service.impl.CustomActivityGiveRecordServiceImpl;
import com.crm.activity.service.impl.CustomActivityGiveServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityGiveControllerTest extends GiveTestSupport {

    /**
     * The login every test deposits on; its give row is read by total().
     */
    private static final long LOGIN = 850001L;

    @Autowired
    private CustomActivityGiveServiceImpl giveService;

    @Autowired
    private CustomActivityGiveRecordServiceImpl recordService;

    @Autowired
    private CustomActivityGiveAmountServiceImpl amountService;

    private Long agent;

    private Long activityId;

    /** A give activity open now for the IB TOP and those under it: 20% of a deposit, up to 200. */
    @BeforeEach
    void activity() {
        ib("TOP", "top/");
        // The agent's stamp path top/7/ lies under TOP's top/, so the activity bound only to TOP
        // still covers this agent's customers.
        agent = ib("AGENT", "top/7/");
        // The window runs from a day ago to a day ahead, with revoke 30 days out; rate 0.2 and
        // limit 200 turn a 500 deposit into 100 and cap the login's total at 200.
        jdbc.update("INSERT INTO web_activity_give (valid, title, content, start_time, end_time, revoke_date, give_rate, amount_limit)"
                + " VALUES (1, 'Give', 'text', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY, NOW() + INTERVAL 30 DAY, 0.2, 200)");
        activityId = id("web_activity_give");
        jdbc.update("INSERT INTO web_activity_give_agent (activity_id, agent_ib_no) VALUES (?, 'TOP')", activityId);
        // Only login type 1 takes part; a deposit with type 2 earns nothing.
        jdbc.update("INSERT INTO web_activity_give_login_type (activity_id, login_type) VALUES (?, 1)", activityId);
        customer(85001, LOGIN, agent, 1);
        account(LOGIN, 1000, 0);
    }

    /**
     * cId is customId + 1000, so 85001 sends cId 86001; platform MT4, currency USD and the name
     * are fixed.
     */
    private String deposit(long customId, long login, Long agentId, long loginType, int amount) {
        return String.format("{\"customId\":%d,\"cId\":%d,\"login\":%d,\"agentId\":%d,\"loginType\":%d,\"amount\":%d,"
                + "\"platform\":\"MT4\",\"currency\":\"USD\",\"name\":\"Li Lei\"}", customId, customId + 1000, login, agentId, loginType, amount);
    }

    /**
     * The running total given to the login so far, read from its give row.
     */
    private BigDecimal total() {
        return value("SELECT total_amount FROM custom_activity_give WHERE login = ?", BigDecimal.class, LOGIN);
    }

    private int records() {
        return value("SELECT COUNT(*) FROM custom_activity_give_record", Integer.class);
    }

    @Test
    void depositEarnsTheGiveUpToTheLimit() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500)).andExpect(jsonPath("$.code").value(200));
        // 20% of 500 is 100, below the 200 limit.
        assertThat(total()).isEqualByComparingTo("100");
        assertThat(value("SELECT activity_id FROM custom_activity_give", Long.class)).isEqualTo(activityId);
        assertThat(value("SELECT amount_give FROM custom_activity_give_record", BigDecimal.class)).isEqualByComparingTo("100");
        // A new record starts at credit_status 0, not yet sent to finance.
        assertThat(value("SELECT credit_status FROM custom_activity_give_record", Integer.class)).isZero();
        // The deposit also puts a message carrying the login on the risk revoke-rule queue.
        assertThat(receive("RISK_REVOKE_CREDIT_RULE_LOGIN_DELETE").getLong("login")).isEqualTo(LOGIN);

        // The same through the deposit queue's listener: 20% of 1000 is cut to what the limit leaves.
        giveService.depositGiveAmount("{\"login\":" + LOGIN + ",\"amount\":1000}");
        assertThat(total()).isEqualByComparingTo("200");
        // The second record holds only the 100 the limit had left, not the full 200.
        assertThat(value("SELECT amount_give FROM custom_activity_give_record ORDER BY id DESC LIMIT 1", BigDecimal.class))
                .isEqualByComparingTo("100");
        // With the total already at the limit, another deposit writes no record and the count
        // stays at 2.
        giveService.depositGiveAmount("{\"login\":" + LOGIN + ",\"amount\":1000}");
        assertThat(records()).isEqualTo(2);
    }

    @Test
    void depositEarnsNothingOutsideTheActivity() throws Exception {
        // Login type 2 is outside the activity.
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 2, 500)).andExpect(jsonPath("$.code").value(200));
        // An agent under other/ is outside TOP's tree, so its deposit earns nothing.
        Long stranger = ib("OTHER", "other/");
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, stranger, 1, 500));
        // An open deposit-give row (status 1) for the same customer keeps them out of this
        // activity.
        jdbc.update("INSERT INTO custom_activity_deposit_give (custom_id, login, activity_status) VALUES (85001, ?, 1)", LOGIN);
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        // None of the three refused deposits made a give row.
        assertThat(value("SELECT COUNT(*) FROM custom_activity_give", Integer.class)).isZero();

        // A finished deposit give does not keep the customer out; credit above the limit fills it.
        jdbc.update("UPDATE custom_activity_deposit_give SET activity_status = 2");
        account(LOGIN, 1000, 300);
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        // Credit 300 already exceeds the 200 limit, so the total is set straight to 200 and no
        // payout record is written.
        assertThat(total()).isEqualByComparingTo("200");
        assertThat(records()).isZero();
    }

    @Test
    void loginIsCheckedAgainstTheOpenActivity() throws Exception {
        // An unknown login gets show 0 rather than an error; only a missing login field is a
        // parameter_error.
        post("/custom/activity/give/custom/login/info", "{\"login\":1}").andExpect(jsonPath("$.data.show").value(0));
        post("/custom/activity/give/custom/login/info", "{}").andExpect(jsonPath("$.msg").value("parameter_error"));
        post("/custom/activity/give/custom/login/info", "{\"login\":" + LOGIN + "}")
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.useApply").value(1))
                .andExpect(jsonPath("$.data.title").value("Give"));

        // 5000 at 20% is 1000, far past the 200 limit, so useApply drops to 0 while the activity
        // is still shown.
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 5000));
        post("/custom/activity/give/custom/login/info", "{\"login\":" + LOGIN + "}")
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.useApply").value(0));

        // A second customer set up with 2 where the first had 1 is not shown the activity.
        customer(85002, 850002L, agent, 2);
        post("/custom/activity/give/custom/login/info", "{\"login\":850002}").andExpect(jsonPath("$.data.show").value(0));
    }

    @Test
    void managerListsReadsCancelsAndDeletesRows() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        Long other = ib("OTHER", "other/");
        // A row under another agent lets the stamp filter and the unfiltered total be told apart.
        jdbc.update("INSERT INTO custom_activity_give (custom_id, login, agent_id, activity_status, total_amount) VALUES (85009, 850009, ?, 1, 0)", other);
        Long id = value("SELECT id FROM custom_activity_give WHERE login = ?", Long.class, LOGIN);

        // The sales login's own stamp top/ decides what it sees: it gets the top/ row even though
        // its request asks for other/.
        String sale = login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"top/\"}}");
        post("/custom/activity/give/manager/search/list", "{\"stamp\":\"other/\"}", sale)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(LOGIN));
        // Without a sales token both rows are counted.
        post("/custom/activity/give/manager/search/list", "{\"page\":{\"current\":1,\"row\":10}}").andExpect(jsonPath("$.pager.total").value(2));
        post("/custom/activity/give/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.totalAmount").value(100));
        post("/custom/activity/give/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));

        // The give is still on its way to the account: no cancel yet.
        post("/custom/activity/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("赠金处理中，稍后重试"));
        // Once the record reads credit_status 2 and the account holds credit 100, the cancel is
        // accepted.
        jdbc.update("UPDATE custom_activity_give_record SET credit_status = 2");
        account(LOGIN, 1000, 100);
        post("/custom/activity/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        // Cancel sets the give row to status 3 and books an amount row that takes back the 100
        // credit, sent to finance under the GIVE_CREDIT note.
        assertThat(value("SELECT activity_status FROM custom_activity_give WHERE id = ?", Integer.class, id)).isEqualTo(3);
        assertThat(value("SELECT credit FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("-100");
        FinanceDepositGiveAddEntity give = financeGives().get(0);
        assertThat(give.getAmount()).isEqualByComparingTo("-100");
        assertThat(give.getNote()).isEqualTo("CUSTOM_ACTIVITY.AMOUNT.GIVE_CREDIT");
        // A cancelled row cannot be cancelled again.
        post("/custom/activity/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("not_permit"));

        // Only the cancelled row goes, leaving the other agent's row; an unknown id is
        // info_not_found.
        post("/custom/activity/give/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(value("SELECT COUNT(*) FROM custom_activity_give", Integer.class)).isEqualTo(1);
        post("/custom/activity/give/manager/delete", "{\"ids\":[-1]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void withdrawalTakesBackCreditInProportion() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        account(LOGIN, 300, 50);
        // The withdrawal arrives over JMS, so the test waits for the listener to write its amount
        // row.
        jms.convertAndSend("CUSTOM_ACTIVITY_GIVE_WITHDRAW", "{\"customId\":85001,\"login\":" + LOGIN + ",\"platform\":\"MT4\",\"amount\":100}");
        await(() -> value("SELECT COUNT(*) FROM custom_activity_give_amount", Integer.class), 1);
        // 100 of 400 is withdrawn: a quarter of the credit 50.
        assertThat(value("SELECT credit FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("-12.5");
        assertThat(financeGives().get(0).getAmount()).isEqualByComparingTo("-12.5");
    }

    @Test
    void payoutRunsToItsEnd() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        Long recordId = id("custom_activity_give_record");

        // Finance refuses: the record stays pending for the next run.
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.error("refused"));
        // The refused call surfaces as a ServiceException from the job itself.
        assertThatThrownBy(() -> recordService.automaticGiveAmount()).isInstanceOf(ServiceException.class);
        assertThat(value("SELECT credit_status FROM custom_activity_give_record", Integer.class)).isZero();
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.success());
        recordService.automaticGiveAmount();
        // A successful send moves the record to 1; it goes out as type 2, where the balance
        // payment further down is type 1.
        assertThat(value("SELECT credit_status FROM custom_activity_give_record", Integer.class)).isEqualTo(1);
        FinanceDepositGiveAddEntity give = financeGives().get(0);
        assertThat(give.getAmount()).isEqualByComparingTo("100");
        assertThat(give.getType()).isEqualTo(2);
        assertThat(give.getCurrency()).isEqualTo("USD");
        assertThat(give.getNote()).isEqualTo("CUSTOM_ACTIVITY.RECORD.GIVE_CREDIT");
        // Finance's answer moves the record to 2; the give content it carries ends with ":" and
        // the record id.
        financePaid(give.getNote(), give.getGiveContent(), null);
        await(() -> value("SELECT credit_status FROM custom_activity_give_record", Integer.class), 2);
        assertThat(give.getGiveContent()).endsWith(":" + recordId);

        // Past its revoke date the row ends; the credit goes back and a negative balance is evened.
        account(LOGIN, -30, 100);
        // Backdating the revoke date puts the row past its end for the job that follows.
        jdbc.update("UPDATE custom_activity_give SET revoke_date = NOW() - INTERVAL 1 MINUTE");
        // Earlier sends are cleared so the checks below see only what the end job sends.
        clearInvocations(financeDepositGiveFeignService);
        giveService.automaticActivityEnd();
        // With balance -30 and credit 100, ending takes back the whole 100 credit and books 30 to
        // bring the balance to zero.
        assertThat(value("SELECT activity_status FROM custom_activity_give", Integer.class)).isEqualTo(2);
        assertThat(value("SELECT balance FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("30");
        List<FinanceDepositGiveAddEntity> gives = financeGives();
        // Only the credit goes out now; the 30 balance waits for finance's answer on the credit.
        assertThat(gives).hasSize(1);
        assertThat(gives.get(0).getAmount()).isEqualByComparingTo("-100");

        // Credit taken back, with a deposit ticket: the balance is sent at once, then completed.
        clearInvocations(financeDepositGiveFeignService);
        // The ticket T-1 in the credit answer sends the balance at once: balance_status turns 1
        // while the credit reaches 2.
        financePaid("CUSTOM_ACTIVITY.AMOUNT.GIVE_CREDIT", gives.get(0).getGiveContent(), "T-1");
        await(() -> value("SELECT balance_status FROM custom_activity_give_amount", Integer.class), 1);
        assertThat(value("SELECT credit_status FROM custom_activity_give_amount", Integer.class)).isEqualTo(2);
        give = financeGives().get(0);
        assertThat(give.getType()).isEqualTo(1);
        assertThat(give.getAmount()).isEqualByComparingTo("30");
        // Finance's answer on the balance completes it at 2.
        financePaid(give.getNote(), give.getGiveContent(), null);
        await(() -> value("SELECT balance_status FROM custom_activity_give_amount", Integer.class), 2);
    }

    @Test
    void pendingAmountsAreResentAndNegativeBalancesZeroed() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        // Balance -20 with credit 100: zeroing takes back 20 credit and books 20 balance.
        account(LOGIN, -20, 100);
        recordService.automaticZero();
        assertThat(value("SELECT balance FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("20");
        assertThat(value("SELECT credit FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("-20");
        // The balance is held at -1 rather than sent, since a credit is being taken back first.
        assertThat(value("SELECT balance_status FROM custom_activity_give_amount", Integer.class)).isEqualTo(-1);

        // A credit that finance refused is pending again, and the next run sends it.
        jdbc.update("UPDATE custom_activity_give_amount SET credit_status = 0");
        clearInvocations(financeDepositGiveFeignService);
        // While finance refuses, the resend run leaves credit_status at 0.
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.error("refused"));
        amountService.automaticAmount();
        assertThat(value("SELECT credit_status FROM custom_activity_give_amount", Integer.class)).isZero();
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.success());
        amountService.automaticAmount();
        assertThat(value("SELECT credit_status FROM custom_activity_give_amount", Integer.class)).isEqualTo(1);
        assertThat(financeGives().get(0).getAmount()).isEqualByComparingTo("-20");
    }

    @Test
    void zeroingTakesBackNoMoreCreditThanTheAccountHas() throws Exception {
        post("/custom/activity/give/pay/add", deposit(85001, LOGIN, agent, 1, 500));
        // Balance -150 with only 100 credit: the credit taken back is capped at 100, while the
        // booked balance is the full 150.
        account(LOGIN, -150, 100);
        recordService.automaticZero();
        assertThat(value("SELECT credit FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("-100");
        assertThat(value("SELECT balance FROM custom_activity_give_amount", BigDecimal.class)).isEqualByComparingTo("150");
        assertThat(financeGives().get(0).getAmount()).isEqualByComparingTo("-100");

        // With no credit to take back, the balance is sent at once instead of waiting for a credit callback.
        jdbc.update("DELETE FROM custom_activity_give_amount");
        // With balance -20 and no credit, there is nothing to take back first.
        account(LOGIN, -20, 0);
        recordService.automaticZero();
        assertThat(value("SELECT balance_status FROM custom_activity_give_amount", Integer.class)).isEqualTo(1);
    }
}
