/*
 * Drives the deposit-give flow of a percent activity end to end through HTTP calls, finance
 * callbacks and scheduled tasks, against the tables named by the subclass. Before each test,
 * activity() seeds a config, a listed TOP IB with an agent under it, one customer and an account.
 * pay posts a deposit, and count and column read back the base table or its _record, _amount or
 * _agent tables. Subclasses supply the config code, the withdrawal queue and the four tasks, so
 * each test here runs once per activity. The payout tests step each status from 0 (unsent) to 1
 * (sent to finance) to 2 (reported paid).
 */
package com.crm.activity.controller;

import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.Mockito.clearInvocations;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The jobs that the two-percent and the mid-year ten-percent gives share: one row per customer,
 * 10% of each deposit up to 500 for the agents under a listed IB, paid through finance.
 */
abstract class PercentGiveTestBase extends GiveTestSupport {

    /**
     * Customer id sent as customId with every deposit; pay sends cId as this plus 1000, which is
     * 88001.
     */
    protected static final long CUSTOM = 87001L;

    /**
     * MT login of that customer; account() and the withdrawal messages use it too.
     */
    protected static final long LOGIN = 870001L;

    /** The URL of the activity, its table and the prefix of its finance queues. */
    private final String path;

    private final String table;

    private final String queues;

    /**
     * Id of the IB stamped "top/", the one listed in the activity's agent table.
     */
    protected Long top;

    /**
     * Id of an agent stamped "top/7/", under TOP's stamp, so its customer's deposits qualify while
     * those of an IB stamped "other/" do not.
     */
    protected Long agent;

    /**
     * url() joins endpoints onto path, count and column append suffixes to table, and the expected
     * finance notes begin with queues.
     */
    PercentGiveTestBase(String path, String table, String queues) {
        this.path = path;
        this.table = table;
        this.queues = queues;
    }

    /**
     * Key of the sys_config row that config() writes.
     */
    protected abstract String configCode();

    /**
     * JMS destination for withdrawal messages; each handled message yields an _amount row that
     * takes back part of the credit.
     */
    protected abstract String withdrawQueue();

    /**
     * Expected to send pending _record rows to finance, moving credit_status from 0 to 1.
     */
    protected abstract void recordTask() throws Exception;

    /**
     * Expected to end rows whose activity_end_time has passed, taking back their credit and
     * evening a negative balance.
     */
    protected abstract void endTask() throws Exception;

    /**
     * Expected to even negative balances, taking back no more credit than the account holds.
     */
    protected abstract void zeroTask() throws Exception;

    /**
     * Expected to resend _amount rows whose credit_status is still 0.
     */
    protected abstract void amountTask() throws Exception;

    /**
     * Opens the application window until 2099. The TOP row in the agent table is what makes the
     * agent's customer eligible, as the unlisted OTHER IB in depositEarnsNothingOutsideTheActivity
     * shows. The customer gets login type 1, the only type the config allows.
     */
    @BeforeEach
    void activity() {
        config("2099-01-01 00:00:00");
        top = ib("TOP", "top/");
        agent = ib("AGENT", "top/7/");
        jdbc.update("INSERT INTO " + table + "_agent (agent_id, agent_ib_no, agent_name) VALUES (?, 'TOP', 'TOP')", top);
        customer(CUSTOM, LOGIN, agent, 1);
        // Balance 1000 and credit 0; tests call account again before any step that needs other
        // figures.
        account(LOGIN, 1000, 0);
    }

    /**
     * Deletes every sys_config row first, so the activity sees only this one. The give is 10% of a
     * deposit, capped at 500, for login type 1 only. A past applicationEnd such as 2021 closes
     * applications while the activity window still runs to 2099; tests use this to turn off both
     * gives and the show flag.
     */
    protected void config(String applicationEnd) {
        jdbc.update("DELETE FROM sys_config");
        jdbc.update("INSERT INTO sys_config (code, value) VALUES (?, ?)", configCode(), "{\"applicationStartTime\":\"2020-01-01 00:00:00\","
                + "\"applicationEndTime\":\"" + applicationEnd + "\",\"activityStartTime\":\"2020-01-01 00:00:00\","
                + "\"activityEndTime\":\"2099-01-01 00:00:00\",\"giveAmountPercentage\":0.1,\"maxGiveAmount\":500,\"loginTypes\":[1]}");
    }

    protected String url(String tail) {
        return path + tail;
    }

    protected void pay(Long agentId, int loginType, int amount) throws Exception {
        post(url("/pay/add"), String.format("{\"customId\":%d,\"cId\":%d,\"login\":%d,\"agentId\":%d,\"loginType\":%d,\"amount\":%d,"
                + "\"platform\":\"MT4\",\"currency\":\"USD\",\"name\":\"Li Lei\"}", CUSTOM, CUSTOM + 1000, LOGIN, agentId, loginType, amount))
                .andExpect(jsonPath("$.code").value(200));
    }

    /**
     * An empty suffix counts the customer rows; "_record", "_amount" or "_agent" counts a child
     * table.
     */
    protected Integer count(String suffix) {
        return value("SELECT COUNT(*) FROM " + table + suffix, Integer.class);
    }

    /**
     * Reads the newest row through ORDER BY id DESC LIMIT 1, so after several deposits it reports
     * the last record made.
     */
    protected <T> T column(String suffix, String column, Class<T> type) {
        return value("SELECT " + column + " FROM " + table + suffix + " ORDER BY id DESC LIMIT 1", type);
    }

    protected String customer(Long agentId) {
        return login("customer", "{\"customInfo\":{\"id\":" + CUSTOM + ",\"agentId\":" + agentId + "}}");
    }

    @Test
    void depositEarnsTheGiveUpToTheMaximum() throws Exception {
        // 10% of 1000 is 100, under the cap, and the record waits unsent with credit_status 0.
        pay(agent, 1, 1000);
        assertThat(column("", "credit_total_amount", BigDecimal.class)).isEqualByComparingTo("100");
        assertThat(column("", "credit_initial_amount", BigDecimal.class)).isEqualByComparingTo("0");
        assertThat(column("_record", "amount_give", BigDecimal.class)).isEqualByComparingTo("100");
        assertThat(column("_record", "credit_status", Integer.class)).isZero();

        // 10% of 5000 is cut to what the maximum leaves beside the credit 100 on the account.
        account(LOGIN, 6000, 100);
        pay(agent, 1, 5000);
        // The second deposit updates the single customer row rather than adding one, and its total
        // goes from 100 to 100 + 400 = 500.
        assertThat(count("")).isEqualTo(1);
        assertThat(column("", "credit_total_amount", BigDecimal.class)).isEqualByComparingTo("500");
        assertThat(column("", "credit_initial_amount", BigDecimal.class)).isEqualByComparingTo("0");
        assertThat(column("_record", "amount_give", BigDecimal.class)).isEqualByComparingTo("400");
        // With the total at the 500 maximum, a third deposit of 5000 adds no record, so two
        // remain.
        pay(agent, 1, 5000);
        assertThat(count("_record")).isEqualTo(2);
    }

    @Test
    void depositEarnsNothingOutsideTheActivity() throws Exception {
        // Four deposits each return 200 yet make no row: one through an agent under an unlisted
        // IB, one with login type 2 outside [1], one with no MT account, and one after
        // applications closed in 2021.
        pay(ib("OTHER", "other/"), 1, 1000);
        pay(agent, 2, 1000);
        jdbc.update("DELETE FROM mt_account");
        pay(agent, 1, 1000);
        config("2021-01-01 00:00:00");
        pay(agent, 1, 1000);
        assertThat(count("")).isZero();
    }

    @Test
    void customerIsCheckedAgainstTheActivity() throws Exception {
        // A listed agent's customer is shown the activity, may apply, and receives the allowed
        // login types.
        post(url("/custom/info"), "{}", customer(agent))
                .andExpect(jsonPath("$.data.show").value(1))
                .andExpect(jsonPath("$.data.useApply").value(1))
                .andExpect(jsonPath("$.data.loginTypes[0]").value(1));
        pay(agent, 1, 5000);
        // After a 5000 deposit, whose 10% reaches the full 500, useApply reads 0.
        post(url("/custom/info"), "{}", customer(agent)).andExpect(jsonPath("$.data.useApply").value(0));
        post(url("/custom/info"), "{}", customer(ib("OTHER", "other/"))).andExpect(jsonPath("$.data.show").value(0));
        // Once applications have closed, the activity is hidden even from the listed agent's
        // customer.
        config("2021-01-01 00:00:00");
        post(url("/custom/info"), "{}", customer(agent)).andExpect(jsonPath("$.data.show").value(0));
    }

    @Test
    void managerListsReadsCancelsAndDeletesRows() throws Exception {
        pay(agent, 1, 1000);
        Long other = ib("OTHER", "other/");
        // A second row under the OTHER IB, so that the stamp-filtered sales view and the
        // unfiltered list differ.
        jdbc.update("INSERT INTO " + table + " (custom_id, agent_id, activity_status) VALUES (87009, ?, 1)", other);
        Long id = value("SELECT id FROM " + table + " WHERE custom_id = ?", Long.class, CUSTOM);

        // A sales login whose IB stamp is "top/" sees only rows of agents under that stamp, which
        // is one of the two.
        String sale = login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"top/\"}}");
        post(url("/manager/search/list"), "{}", sale)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].creditTotalAmount").value(100));
        // Without that login both rows count: the total is 2, shown one per page.
        post(url("/manager/search/list"), "{\"page\":{\"current\":2,\"row\":1}}").andExpect(jsonPath("$.pager.total").value(2));
        post(url("/manager/search/single"), "{\"id\":" + id + "}").andExpect(jsonPath("$.data.customId").value(CUSTOM));

        // Cancelling is refused while the record's credit_status is still 0.
        post(url("/manager/cancel"), "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("赠金处理中，稍后重试"));
        // Marks the give paid and puts its 100 of credit on the account, so that the cancel has
        // credit to take back.
        jdbc.update("UPDATE " + table + "_record SET credit_status = 2");
        account(LOGIN, 1000, 100);
        // The cancel sets activity_status to 3 and writes an _amount row that takes back the whole
        // 100, sent to finance under the AMOUNT.GIVE_CREDIT note.
        post(url("/manager/cancel"), "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(value("SELECT activity_status FROM " + table + " WHERE id = ?", Integer.class, id)).isEqualTo(3);
        assertThat(column("_amount", "credit", BigDecimal.class)).isEqualByComparingTo("-100");
        assertThat(financeGives().get(0).getNote()).isEqualTo(queues + ".AMOUNT.GIVE_CREDIT");
        // A row at status 3 cannot be cancelled again.
        post(url("/manager/cancel"), "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("not_permit"));

        post(url("/manager/delete"), "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post(url("/manager/search/single"), "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        // Deleting an id that is already deleted is reported as not found.
        post(url("/manager/delete"), "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerKeepsTheAgentList() throws Exception {
        ib("NEW", "new/");
        // Adding the same IB twice succeeds both times but keeps only one row: the list below
        // counts 2, TOP from setup plus NEW. An unknown IB number is refused.
        post(url("/agent/manager/add"), "{\"agentIbNo\":\"NEW\"}").andExpect(jsonPath("$.code").value(200));
        post(url("/agent/manager/add"), "{\"agentIbNo\":\"NEW\"}").andExpect(jsonPath("$.code").value(200));
        post(url("/agent/manager/add"), "{\"agentIbNo\":\"NONE\"}").andExpect(jsonPath("$.msg").value("info_not_found"));
        Long id = column("_agent", "id", Long.class);
        // The row stores the IB's user_info id as its agent_id.
        assertThat(column("_agent", "agent_id", Long.class)).isEqualTo(value("SELECT id FROM user_info WHERE ib_no = 'NEW'", Long.class));

        // The one-row first page holds NEW, so the list puts the newest row first.
        post(url("/agent/manager/search/list"), "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].agentIbNo").value("NEW"));
        post(url("/agent/manager/search/single"), "{\"id\":" + id + "}").andExpect(jsonPath("$.data.agentName").value("NEW"));
        post(url("/agent/manager/delete"), "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post(url("/agent/manager/delete"), "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(url("/agent/manager/search/single"), "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void payoutRunsToItsEnd() throws Exception {
        pay(agent, 1, 1000);
        // recordTask sends the 100 to finance and marks the record as sent.
        recordTask();
        assertThat(column("_record", "credit_status", Integer.class)).isEqualTo(1);
        FinanceDepositGiveAddEntity give = financeGives().get(0);
        assertThat(give.getAmount()).isEqualByComparingTo("100");
        assertThat(give.getNote()).isEqualTo(queues + ".RECORD.GIVE_CREDIT");
        // Reports the give paid, as finance would; await waits until the status reads 2.
        financePaid(give.getNote(), give.getGiveContent(), null);
        await(() -> column("_record", "credit_status", Integer.class), 2);

        // A withdrawal of 100 beside a balance of 300 takes back a quarter of the credit.
        account(LOGIN, 300, 100);
        jms.convertAndSend(withdrawQueue(), "{\"customId\":" + CUSTOM + ",\"login\":" + LOGIN + ",\"platform\":\"MT4\",\"amount\":100}");
        // Waits for the withdrawal to be handled, shown by one _amount row.
        await(() -> count("_amount"), 1);
        assertThat(column("_amount", "credit", BigDecimal.class)).isEqualByComparingTo("-25");
        // The take-back goes to finance as a negative amount under AMOUNT.GIVE_CREDIT.
        await(() -> financeGives().get(0).getNote(), queues + ".AMOUNT.GIVE_CREDIT");
        give = financeGives().get(0);
        financePaid(give.getNote(), give.getGiveContent(), null);
        await(() -> column("_amount", "credit_status", Integer.class), 2);
        // The row had no balance to give, so its balance stays completed.
        assertThat(column("_amount", "balance_status", Integer.class)).isEqualTo(2);
        // A credit with cents is taken back exactly: a quarter of 100.3 is 25.075.
        account(LOGIN, 300, 100.3);
        jms.convertAndSend(withdrawQueue(), "{\"customId\":" + CUSTOM + ",\"login\":" + LOGIN + ",\"platform\":\"MT4\",\"amount\":100}");
        // Compares with compareTo, so the scale of the amount does not matter.
        await(() -> financeGives().get(0).getAmount().compareTo(new BigDecimal("-25.075")) == 0, true);

        // Past its end the row ends: the credit goes back and the negative balance is evened.
        account(LOGIN, -30, 50);
        // Moves the end a minute into the past so that endTask picks up the row.
        jdbc.update("UPDATE " + table + " SET activity_end_time = NOW() - INTERVAL 1 MINUTE");
        endTask();
        // Status 2 marks an ended row, where 3 marked a cancelled one.
        assertThat(column("", "activity_status", Integer.class)).isEqualTo(2);
        // All 50 of credit is taken back, and 30 is given as balance to lift -30 to 0.
        assertThat(column("_amount", "credit", BigDecimal.class)).isEqualByComparingTo("-50");
        assertThat(column("_amount", "balance", BigDecimal.class)).isEqualByComparingTo("30");
        Long amountId = column("_amount", "id", Long.class);
        // The balance payment is reported separately from the credit, under AMOUNT.GIVE_BALANCE
        // with content "balance:" plus the _amount id.
        financePaid(queues + ".AMOUNT.GIVE_BALANCE", "balance:" + amountId, null);
        await(() -> column("_amount", "balance_status", Integer.class), 2);
    }

    @Test
    void anEndWithNoCreditGivesTheBalanceAtOnce() throws Exception {
        pay(agent, 1, 1000);
        // Marks the give paid while the account below holds no credit.
        jdbc.update("UPDATE " + table + "_record SET credit_status = 2");
        account(LOGIN, -30, 0);
        jdbc.update("UPDATE " + table + " SET activity_end_time = NOW() - INTERVAL 1 MINUTE");
        endTask();
        // With no credit to take back, the credit side is complete at once (status 2) and the 30
        // of balance is sent straight away (status 1).
        assertThat(column("_amount", "credit_status", Integer.class)).isEqualTo(2);
        assertThat(column("_amount", "balance_status", Integer.class)).isEqualTo(1);
        assertThat(financeGives().get(0).getAmount()).isEqualByComparingTo("30");
    }

    @Test
    void negativeBalancesAreZeroedAndPendingAmountsResent() throws Exception {
        pay(agent, 1, 1000);
        jdbc.update("UPDATE " + table + "_record SET credit_status = 2");
        account(LOGIN, -20, 100);
        zeroTask();
        // The -20 balance is evened with 20, and the same 20 is taken back from the credit of 100.
        assertThat(column("_amount", "balance", BigDecimal.class)).isEqualByComparingTo("20");
        assertThat(column("_amount", "credit", BigDecimal.class)).isEqualByComparingTo("-20");

        // Resets the credit side to unsent so that amountTask has something to resend, while the
        // balance side stays complete.
        jdbc.update("UPDATE " + table + "_amount SET credit_status = 0, balance_status = 2");
        // Clears earlier finance calls so that financeGives().get(0) is the resent one.
        clearInvocations(financeDepositGiveFeignService);
        amountTask();
        assertThat(financeGives().get(0).getAmount()).isEqualByComparingTo("-20");
        assertThat(column("_amount", "credit_status", Integer.class)).isEqualTo(1);
        // Only the credit side is resent; the completed balance side keeps status 2.
        assertThat(column("_amount", "balance_status", Integer.class)).isEqualTo(2);

        // No more credit is taken back than the account holds.
        account(LOGIN, -150, 100);
        zeroTask();
        // The balance of -150 is evened with 150, but the credit take-back stops at the 100 the
        // account holds.
        assertThat(column("_amount", "balance", BigDecimal.class)).isEqualByComparingTo("150");
        assertThat(column("_amount", "credit", BigDecimal.class)).isEqualByComparingTo("-100");
    }
}
