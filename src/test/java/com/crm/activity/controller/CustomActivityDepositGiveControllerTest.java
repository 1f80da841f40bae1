/*
 * Tests the deposit give activity. A deposit message on a queue makes the listener create or
 * extend a give row and add a record, sized by the per-country config in sys_config. The give is
 * paid as credit through the finance queue, withdraw and cancel messages take credit back and end
 * the activity, and managers list, read, cancel and delete rows. Setup stores the config, an IB, a
 * customer with LOGIN and its account, then drains the finance queue so that no leftover message
 * is read as this test's give. Because listeners write only after a send returns, the tests wait
 * on row counts or statuses rather than reading at once.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.crm.activity.service.impl.CustomActivityDepositGiveAmountServiceImpl;
import com.crm.activity.service.impl.CustomActivityDepositGiveRecordServiceImpl;
import com.crm.activity.service.impl.CustomActivityDepositGiveServiceImpl;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityDepositGiveControllerTest extends GiveTestSupport {

    /**
     * Login of the test customer's account.
     */
    private static final long LOGIN = 860001L;

    /**
     * Queue on which the give requests meant for finance are read back.
     */
    private static final String FINANCE = "CUSTOM_ACTIVITY_GIVE";

    @Autowired
    private CustomActivityDepositGiveServiceImpl depositService;

    @Autowired
    private CustomActivityDepositGiveRecordServiceImpl recordService;

    @Autowired
    private CustomActivityDepositGiveAmountServiceImpl amountService;

    private Long agent;

    /** China gets 100% of a deposit up to 1000 and leverage 200; elsewhere 50% up to 5000. */
    @BeforeEach
    void config() {
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITY_GIVE_DEPOSIT', ?)",
                "[{\"countrysLimit\":5000,\"countrysRate\":0.5,\"leverage\":500},"
                        + "{\"countrys\":[\"CN\"],\"countrysLimit\":1000,\"countrysRate\":1,\"leverage\":200}]");
        agent = ib("TOP", "top/");
        customer(86001, LOGIN, agent, 1);
        account(LOGIN, 1500, 0);
        // The empty body is deliberate: each call waits at most 100 ms, and the loop ends when the
        // queue is empty.
        while (receive(FINANCE, 100) != null) {
        }
    }

    private JSONObject receive(String queue, long timeout) {
        // The timeout is set on the shared template, so it also holds for later receives through
        // it.
        jms.setReceiveTimeout(timeout);
        Object text = jms.receiveAndConvert(queue);
        // Returns null when nothing arrives within the timeout; otherwise the text body is parsed
        // as JSON.
        return text == null ? null : JSONObject.parseObject((String) text);
    }

    private void deposit(int amount) throws Exception {
        // Counts the records before sending and waits for one more, so each call waits for the
        // record its own deposit creates.
        int rows = value("SELECT COUNT(*) FROM custom_activity_deposit_give_record", Integer.class);
        jms.convertAndSend("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT",
                "{\"login\":" + LOGIN + ",\"amount\":" + amount + ",\"initTime\":\"2026-01-01 00:00:00\"}");
        await(() -> value("SELECT COUNT(*) FROM custom_activity_deposit_give_record", Integer.class), rows + 1);
    }

    private Integer status() {
        return value("SELECT activity_status FROM custom_activity_deposit_give", Integer.class);
    }

    private Integer leverage() {
        return value("SELECT leverage FROM custom_login WHERE login = ?", Integer.class, LOGIN);
    }

    @Test
    void depositEarnsTheGiveAndRaisesLeverage() throws Exception {
        // The values follow the CN entry of the config, not the default. Rate 1 on a 500 deposit
        // gives 500, the limit of 1000 is stored as init_amount and as limit_amount, and leverage
        // 200 is set on the login.
        deposit(500);
        assertThat(value("SELECT init_amount FROM custom_activity_deposit_give", BigDecimal.class)).isEqualByComparingTo("1000");
        assertThat(value("SELECT total_amount FROM custom_activity_deposit_give", BigDecimal.class)).isEqualByComparingTo("500");
        assertThat(value("SELECT new_leverage FROM custom_activity_deposit_give", Integer.class)).isEqualTo(200);
        assertThat(value("SELECT amount_give FROM custom_activity_deposit_give_record", BigDecimal.class)).isEqualByComparingTo("500");
        assertThat(value("SELECT limit_amount FROM custom_activity_deposit_give_record", BigDecimal.class)).isEqualByComparingTo("1000");
        assertThat(leverage()).isEqualTo(200);

        // The next deposit adds to the same row; its give is cut to what the limit leaves.
        account(LOGIN, 2300, 500);
        // Total grows from 500 to 1300. Rate 1 on 800 would give 800, but only 1000 − 500 = 500 of
        // the limit is left, so the give is 500.
        deposit(800);
        assertThat(value("SELECT COUNT(*) FROM custom_activity_deposit_give", Integer.class)).isEqualTo(1);
        assertThat(value("SELECT total_amount FROM custom_activity_deposit_give", BigDecimal.class)).isEqualByComparingTo("1300");
        assertThat(value("SELECT amount_give FROM custom_activity_deposit_give_record ORDER BY id DESC LIMIT 1", BigDecimal.class))
                .isEqualByComparingTo("500");
    }

    @Test
    void depositEarnsNothingInAnotherActivityOrWithoutConfig() throws Exception {
        // A running row for the login in custom_activity_give means it is already in another
        // activity, so depositGiveAmount writes no give row.
        jdbc.update("INSERT INTO custom_activity_give (custom_id, login, activity_status) VALUES (86001, ?, 1)", LOGIN);
        String message = "{\"login\":" + LOGIN + ",\"amount\":500}";
        depositService.depositGiveAmount(message);
        assertThat(value("SELECT COUNT(*) FROM custom_activity_deposit_give", Integer.class)).isZero();

        jdbc.update("DELETE FROM custom_activity_give");
        // With no config row, depositGiveAmount throws ServiceException "system_error" and writes
        // nothing.
        jdbc.update("DELETE FROM sys_config");
        assertThatThrownBy(() -> depositService.depositGiveAmount(message)).isInstanceOf(ServiceException.class).hasMessage("system_error");
        assertThat(value("SELECT COUNT(*) FROM custom_activity_deposit_give", Integer.class)).isZero();

        // A config with neither the customer's country nor a default: nothing is given or written.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITY_GIVE_DEPOSIT', ?)",
                "[{\"countrys\":[\"US\"],\"countrysLimit\":1000,\"countrysRate\":1}]");
        depositService.depositGiveAmount(message);
        assertThat(value("SELECT COUNT(*) FROM custom_activity_deposit_give", Integer.class)).isZero();
    }

    @Test
    void payoutGoesThroughTheFinanceQueueAndWithdrawalEndsIt() throws Exception {
        deposit(500);
        // Runs the payout job directly. The record moves to credit_status 1, and a type 2 credit
        // request of 500 with creditLimit 1000 appears on the finance queue.
        recordService.automaticGiveAmount();
        assertThat(value("SELECT credit_status FROM custom_activity_deposit_give_record", Integer.class)).isEqualTo(1);
        JSONObject give = receive(FINANCE);
        assertThat(give.getBigDecimal("amount")).isEqualByComparingTo("500");
        assertThat(give.getBigDecimal("creditLimit")).isEqualByComparingTo("1000");
        assertThat(give.getInteger("type")).isEqualTo(2);
        assertThat(give.getString("note")).isEqualTo("CUSTOM_ACTIVITY_DEPOSIT.RECORD.GIVE_CREDIT");
        // Answers as finance for that request; the listener then sets the record to credit_status
        // 2.
        financePaid(give.getString("note"), give.getString("giveContent"), null);
        await(() -> value("SELECT credit_status FROM custom_activity_deposit_give_record", Integer.class), 2);

        // 300 of the deposit left the account: all the credit is taken back.
        account(LOGIN, 1200, 500);
        // The withdrawal creates an amount row sending −500. Its credit_status is 1 until finance
        // answers, and 2 afterwards.
        jms.convertAndSend("CUSTOM_ACTIVITY_DEPOSIT_GIVE_WITHDRAW", "{\"customId\":86001,\"login\":" + LOGIN + ",\"platform\":\"MT4\"}");
        give = receive(FINANCE);
        assertThat(give.getBigDecimal("amount")).isEqualByComparingTo("-500");
        assertThat(give.getString("note")).isEqualTo("CUSTOM_ACTIVITY_DEPOSIT_GIVE.AMOUNT.GIVE_CREDIT");
        await(() -> value("SELECT credit_status FROM custom_activity_deposit_give_amount", Integer.class), 1);
        financePaid(give.getString("note"), give.getString("giveContent"), null);
        await(() -> value("SELECT credit_status FROM custom_activity_deposit_give_amount", Integer.class), 2);

        // A pending amount is sent by the next run.
        jdbc.update("UPDATE custom_activity_deposit_give_amount SET credit_status = 0");
        // The job resends the pending row with the same giveContent and sets it to credit_status
        // 1.
        amountService.automaticAmount();
        assertThat(receive(FINANCE).getString("giveContent")).isEqualTo(give.getString("giveContent"));
        assertThat(value("SELECT credit_status FROM custom_activity_deposit_give_amount", Integer.class)).isEqualTo(1);

        // With the credit used up, the activity ends and the leverage goes back.
        account(LOGIN, 1200, 0);
        // The activity ends with status 2, the login's leverage returns to 100, and login_status
        // becomes 2.
        jms.convertAndSend("CUSTOM_ACTIVITY_DEPOSIT_GIVE_WITHDRAW", "{\"customId\":86001,\"login\":" + LOGIN + ",\"platform\":\"MT4\"}");
        await(this::status, 2);
        assertThat(leverage()).isEqualTo(100);
        assertThat(value("SELECT login_status FROM custom_login", Integer.class)).isEqualTo(2);
    }

    @Test
    void cancelMessageEndsTheActivity() throws Exception {
        deposit(500);
        // Marks the record as paid, since a cancel is refused while the record is unpaid, as the
        // manager test shows.
        jdbc.update("UPDATE custom_activity_deposit_give_record SET credit_status = 2");
        account(LOGIN, 1500, 500);
        // Cancelling ends the activity with status 3. It writes an amount row of −500 credit,
        // sends −500 to finance and returns the leverage to 100.
        jms.convertAndSend("CUSTOM_ACTIVITY_DEPOSIT_GIVE_CANCEL", "{\"login\":" + LOGIN + "}");
        await(this::status, 3);
        assertThat(value("SELECT credit FROM custom_activity_deposit_give_amount", BigDecimal.class)).isEqualByComparingTo("-500");
        assertThat(receive(FINANCE).getBigDecimal("amount")).isEqualByComparingTo("-500");
        assertThat(leverage()).isEqualTo(100);
    }

    @Test
    void managerListsReadsCancelsAndDeletesRows() throws Exception {
        deposit(500);
        Long other = ib("OTHER", "other/");
        // A running row under another agent, so the sale view has something to exclude.
        jdbc.update("INSERT INTO custom_activity_deposit_give (custom_id, login, agent_id, activity_status) VALUES (86009, 860009, ?, 1)", other);
        Long id = value("SELECT id FROM custom_activity_deposit_give WHERE login = ?", Long.class, LOGIN);

        // The sale session with stamp top/ sees only rows under the TOP agent. The call without a
        // session sees both running rows.
        String sale = login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"top/\"}}");
        post("/custom/activity/deposit/give/manager/search/list", "{}", sale)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].login").value(LOGIN));
        post("/custom/activity/deposit/give/manager/search/list", "{\"activityStatus\":1}").andExpect(jsonPath("$.pager.total").value(2));
        post("/custom/activity/deposit/give/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.totalAmount").value(500));

        // The cancel is refused while the deposit record is not yet paid (credit_status not 2).
        post("/custom/activity/deposit/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("赠金处理中，稍后重试"));
        jdbc.update("UPDATE custom_activity_deposit_give_record SET credit_status = 2");
        // After the record is marked paid, the cancel succeeds: status 3 and leverage 100. A
        // second cancel of the ended row gets not_permit.
        post("/custom/activity/deposit/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(value("SELECT activity_status FROM custom_activity_deposit_give WHERE id = ?", Integer.class, id)).isEqualTo(3);
        assertThat(leverage()).isEqualTo(100);
        post("/custom/activity/deposit/give/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("not_permit"));

        // After a delete, single returns info_not_found, and a repeat delete of the same id fails
        // with info_not_found.
        post("/custom/activity/deposit/give/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post("/custom/activity/deposit/give/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/custom/activity/deposit/give/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
