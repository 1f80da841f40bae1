/*
 * Integration tests for the deposit raffle endpoints. Calls go over HTTP through the inherited
 * post, login and mvc helpers, and results are checked straight in the database with jdbc and on
 * the EMAIL.NEW queue with JMS. Before each test, clean() empties the raffle, customer, wallet,
 * trade and config tables, writes an open activity config, seeds two agents and two customers, and
 * logs in customer 501. Tests then grant draws, spin, run the weekly draw and its approvals, or
 * call the expiry and aim services directly, and assert residues, statuses, balances and mails.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.CustomActivityDepositRaffleAimServiceImpl;
import com.crm.activity.service.impl.CustomActivityDepositRaffleNumberRecordServiceImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityDepositRaffleControllerTest extends ActivityTestSupport {

    /**
     * Base path for every endpoint in these tests.
     */
    private static final String URL = "/custom/activity/deposit/raffle";

    /**
     * Injected so that addMqNumber, the message-driven entry point, can be called directly with a
     * raw JSON string.
     */
    @Autowired
    private CustomActivityDepositRaffleController controller;

    /**
     * Called directly in the expiry test, so expiry runs at a chosen moment.
     */
    @Autowired
    private CustomActivityDepositRaffleNumberRecordServiceImpl numberRecordService;

    @Autowired
    private CustomActivityDepositRaffleAimServiceImpl aimService;

    /**
     * Shared by clean() and emails(); the one-second receive timeout set in clean() is what ends
     * their receive loops.
     */
    @Autowired
    private JmsTemplate jms;

    /**
     * Login token for customer 501; customer-side calls pass it, while manager calls use the
     * two-argument post.
     */
    private String customer;

    @BeforeEach
    void clean() {
        // Every test starts from empty tables, including sys_config and trade_history, so no
        // grant, trade or config leaks between tests.
        for (String table : new String[]{"custom_activity_deposit_raffle", "custom_activity_deposit_raffle_record",
                "custom_activity_deposit_raffle_number_record", "custom_activity_deposit_raffle_aim",
                "custom_activity_deposit_raffle_week", "web_activity_custom_deposit_raffle_popup", "custom_info",
                "custom_wallet_history", "user_info", "sys_config", "trade_history"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Window from 2020 to 2099 puts now inside the activity, with the weekly raffle switched
        // on.
        config("2020-01-01 00:00:00", "2099-01-01 00:00:00", 1);
        // Stamps are set so that a sales login with stamp S7 covers agent 7 (S7-1) but not agent
        // 8; the sales tests expect only customer 501.
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (7, 'S7-1'), (8, 'S8')");
        // Customer 501 is CN and 502 is GB, which selects payCnMinNumber 2 or payOtherMinNumber 3;
        // balances start at 0, so any later balance equals the payout.
        jdbc.update("INSERT INTO custom_info (id, c_id, country, first_name, last_name, email, phone, agent_id, balance) VALUES "
                + "(501, 90501, 'CN', 'Lei', 'Li', 'li@example.com', '123', 7, 0), (502, 90502, 'GB', 'Ann', 'Lee', 'ann@example.com', '456', 8, 0)");
        customer = login("raffle-c", "{\"customInfo\":{\"id\":501,\"cId\":90501,\"country\":\"CN\"}}");
        // Drains mail left on EMAIL.NEW by earlier tests; receive returns null once nothing
        // arrives within the one-second timeout.
        jms.setReceiveTimeout(1000);
        while (jms.receive("EMAIL.NEW") != null) {
            // drained
        }
    }

    /**
     * Writes the single ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE row; %2$s reuses end as
     * activityRaffleEndTime. Its one probability bucket has a single reward "20" with probability
     * 1, so the tests expect every spin to pay 20. The daily pay cap is 5 draws.
     */
    private void config(String start, String end, int weekRaffle) {
        // Deleting first keeps one config row, so a mid-test call replaces the window instead of
        // adding a second config.
        jdbc.update("DELETE FROM sys_config");
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE', ?)", String.format(
                "{\"activityStartTime\":\"%s\",\"activityEndTime\":\"%s\",\"activityRaffleEndTime\":\"%2$s\",\"payCnMinNumber\":2,"
                        + "\"payOtherMinNumber\":3,\"payDayLimitNumber\":5,\"expireTimeDay\":7,\"aimDayLimitNumber\":4,\"aimExpireDay\":7,"
                        + "\"popupMinAmount\":10,\"weekRaffle\":%d,\"users\":\"boss@example.com\",\"probabilitys\":[{\"min\":0,\"max\":0,"
                        + "\"rewards\":[{\"name\":\"20\",\"rewardProbability\":1}]}]}", start, end, weekRaffle));
    }

    /**
     * Posts a grant body for a customer and expects code 200, even where the tests show the draws
     * being refused, as with a number under the minimum.
     */
    private void grant(String path, long customId, int number) throws Exception {
        post(URL + path, "{\"customId\":" + customId + ",\"number\":" + number + ",\"content\":\"c\"}")
                .andExpect(jsonPath("$.code").value(200));
    }

    /**
     * Reads the customer's draw total; queryForObject fails when the customer has no raffle row,
     * so tests that expect no row count rows instead.
     */
    private Integer residue(long customId) {
        return jdbc.queryForObject("SELECT raffle_residue_number FROM custom_activity_deposit_raffle WHERE custom_id = ?", Integer.class, customId);
    }

    /**
     * Collects every mail in arrival order until a receive times out, so each call waits at least
     * the one-second timeout after the last mail.
     */
    private List<String> emails() {
        List<String> emails = new ArrayList<>();
        for (Object mail = jms.receiveAndConvert("EMAIL.NEW"); mail != null; mail = jms.receiveAndConvert("EMAIL.NEW")) {
            emails.add((String) mail);
        }
        return emails;
    }

    @Test
    void depositGrantsDrawsAndAnAimAndTheCustomerSpinsForTheWallet() throws Exception {
        // 3 draws for CN customer 501 meets the minimum of 2, so residue is 3, and an aim for the
        // same 3 draws is opened with status 0.
        grant("/pay/success/add/number", 501, 3);
        post(URL + "/custom/info", "{}", customer).andExpect(jsonPath("$.data.raffleResidueNumber").value(3));
        post(URL + "/custom/aim", "{}", customer)
                .andExpect(jsonPath("$.data.raffleNumber").value(3))
                .andExpect(jsonPath("$.data.aimStatus").value(0));

        // The only reward is 20 with probability 1: amount 20, residue 3 - 1 = 2, and the wallet
        // goes from 0 to 20.
        post(URL + "/custom/raffle", "{}", customer)
                .andExpect(jsonPath("$.data.amount").value(20))
                .andExpect(jsonPath("$.data.raffleResidueNumber").value(2));
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 501", BigDecimal.class)).isEqualByComparingTo("20");
        assertThat(jdbc.queryForObject("SELECT amount FROM custom_wallet_history WHERE custom_id = 501", BigDecimal.class)).isEqualByComparingTo("20");
        assertThat(jdbc.queryForObject("SELECT account FROM web_activity_custom_deposit_raffle_popup", String.class)).isEqualTo("90501");
        assertThat(jdbc.queryForObject("SELECT content FROM custom_activity_deposit_raffle_record", String.class)).isEqualTo("20");
        // The unexpired batch has dropped from 3 to 2, so the spin drew from the PAY_DEPOSIT
        // batch.
        post(URL + "/custom/number/record/search/not/expire", "{}", customer)
                .andExpect(jsonPath("$.data.raffleResidueNumber").value(2))
                .andExpect(jsonPath("$.data.source").value("PAY_DEPOSIT"));
    }

    @Test
    void depositGrantsKeepTheMinimumTheDailyCapAndTheActivityWindow() throws Exception {
        // 1 is below the CN minimum of 2, so a row exists but with residue 0.
        grant("/pay/success/add/number", 501, 1);
        assertThat(residue(501)).isZero();
        // Daily cap of 5: the first 4 are granted, the second grant adds only 1 (total 5), and the
        // third adds nothing.
        grant("/pay/success/add/number", 501, 4);
        grant("/pay/success/add/number", 501, 4);
        grant("/pay/success/add/number", 501, 4);
        assertThat(residue(501)).isEqualTo(5);
        // Task transaction grants are not held to the pay daily cap: 5 + 4 = 9.
        grant("/task/transaction/add/number", 501, 4);
        assertThat(residue(501)).isEqualTo(9);

        // Window moved to start in 2098, so the activity has not begun and the grant for 502
        // creates no raffle row.
        config("2098-01-01 00:00:00", "2099-01-01 00:00:00", 1);
        grant("/task/transaction/add/number", 502, 4);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_deposit_raffle WHERE custom_id = 502", Integer.class)).isZero();
    }

    @Test
    void theDepositMessageGrantsDraws() throws Exception {
        // GB customer 502 with 3 draws meets payOtherMinNumber 3, so draws and one aim are
        // created, as on the HTTP pay path.
        controller.addMqNumber("{\"customId\":502,\"number\":3,\"content\":\"mq\",\"sourceEnum\":\"PAY_DEPOSIT\"}");
        assertThat(residue(502)).isEqualTo(3);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_deposit_raffle_aim WHERE custom_id = 502", Integer.class)).isOne();
    }

    @Test
    void managerAddsAndTakesDrawsAcrossTheBatches() throws Exception {
        // 2 draws plus a manager add of 3 gives 5; taking 4 leaves 1.
        grant("/task/transaction/add/number", 501, 2);
        post(URL + "/manager/update/number", "{\"customId\":501,\"raffleResidueNumber\":3}").andExpect(jsonPath("$.code").value(200));
        assertThat(residue(501)).isEqualTo(5);
        post(URL + "/manager/update/number", "{\"customId\":501,\"raffleResidueNumber\":-4}").andExpect(jsonPath("$.code").value(200));
        assertThat(residue(501)).isOne();
        // The batch sum also ends at 1, so a manager take is spread over the number-record batches
        // and not only the total.
        assertThat(jdbc.queryForObject("SELECT SUM(raffle_residue_number) FROM custom_activity_deposit_raffle_number_record", Integer.class)).isOne();
        // Taking 9 from 1 is expected to stop at 0, with code 200.
        post(URL + "/manager/update/number", "{\"customId\":501,\"raffleResidueNumber\":-9}").andExpect(jsonPath("$.code").value(200));
        assertThat(residue(501)).isZero();
    }

    @Test
    void spinsAreRefusedWithoutDrawsOrAfterTheRaffleEnds() throws Exception {
        // No raffle row exists yet, so the spin is refused for lack of draws.
        post(URL + "/custom/raffle", "{}", customer).andExpect(jsonPath("$.msg").value("raffle_not_number"));
        grant("/task/transaction/add/number", 501, 1);
        // Activity and raffle end move to 2021, so now is past activityRaffleEndTime even though a
        // draw is left.
        config("2020-01-01 00:00:00", "2021-01-01 00:00:00", 1);
        post(URL + "/custom/raffle", "{}", customer).andExpect(jsonPath("$.msg").value("activity_end_time"));
    }

    @Test
    void customerReadsOnlyTheirOwnHistory() throws Exception {
        // Customer 502 gets its own data so that each customer-side list can be shown to return
        // only 501's rows.
        grant("/pay/success/add/number", 501, 2);
        grant("/pay/success/add/number", 502, 3);
        post(URL + "/custom/raffle", "{}", customer);
        // Week rows are inserted by hand, because the weekly draw does not run in this test.
        jdbc.update("INSERT INTO custom_activity_deposit_raffle_week (custom_id, serial, add_time) VALUES (501, 's1', NOW()), (502, 's2', NOW())");

        post(URL + "/custom/record/search/list", "{}", customer).andExpect(jsonPath("$.data", hasSize(1)));
        post(URL + "/custom/number/record/search/list", "{}", customer)
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].raffleNumber").value(2));
        post(URL + "/custom/aim/list", "{}", customer).andExpect(jsonPath("$.data[0].raffleNumber").value(2));
        post(URL + "/custom/week/search/list", "{}", customer).andExpect(jsonPath("$.data[0].serial").value("s1"));
    }

    @Test
    void salesSeeTheirTreeAndOthersSeeAll() throws Exception {
        // GB customer 502 gets 2 task draws although the pay minimum for GB is 3; the single
        // lookup below expects a residue of 2.
        grant("/task/transaction/add/number", 501, 2);
        grant("/task/transaction/add/number", 502, 2);
        // Nothing has been spun yet, so the export is empty.
        post(URL + "/manager/record/export", "{}").andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data", hasSize(0)));
        post(URL + "/custom/raffle", "{}", customer);
        // The sales login with stamp S7 is scoped to agent 7's customers (only 501); the market
        // login sees both customers.
        String sale = login("raffle-s", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":7,\"stamp\":\"S7\"}}");
        String market = login("raffle-m", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":9}}");

        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":10}}", sale)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].customId").value(501));
        post(URL + "/manager/export", "{}", market).andExpect(jsonPath("$.data", hasSize(2)));
        post(URL + "/manager/number/record/search/list", "{}", sale).andExpect(jsonPath("$.data", hasSize(1)));
        post(URL + "/manager/number/record/export", "{}", market).andExpect(jsonPath("$.data", hasSize(2)));
        post(URL + "/manager/record/search/list", "{}", market).andExpect(jsonPath("$.data[0].content").value("20"));
        post(URL + "/manager/record/export", "{}", sale).andExpect(jsonPath("$.data", hasSize(1)));

        Long raffleId = jdbc.queryForObject("SELECT id FROM custom_activity_deposit_raffle WHERE custom_id = 502", Long.class);
        post(URL + "/manager/search/single", "{\"id\":" + raffleId + "}").andExpect(jsonPath("$.data.raffleResidueNumber").value(2));
        Long recordId = jdbc.queryForObject("SELECT id FROM custom_activity_deposit_raffle_record", Long.class);
        post(URL + "/manager/record/search/single", "{\"id\":" + recordId + "}").andExpect(jsonPath("$.data.customId").value(501));
        // MAX(id) picks 502's record because it was granted second.
        Long numberId = jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_deposit_raffle_number_record", Long.class);
        post(URL + "/manager/number/record/search/single", "{\"id\":" + numberId + "}").andExpect(jsonPath("$.data.customId").value(502));
        // An unknown id returns info_not_found and no data.
        post(URL + "/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerSwitchesTheWeeklyRaffle() throws Exception {
        // Reads weekRaffle 1 from the config written in clean().
        post(URL + "/manager/get/config/week/raffle", "{}").andExpect(jsonPath("$.data").value(1));
        post(URL + "/manager/update/config/week/raffle", "{\"weekRaffle\":0}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/get/config/week/raffle", "{}").andExpect(jsonPath("$.data").value(0));
        // Switching the weekly raffle keeps the other config fields, such as the daily cap of 5.
        assertThat(jdbc.queryForObject("SELECT value FROM sys_config", String.class)).contains("\"payDayLimitNumber\":5");

        // A spin record from yesterday would qualify for the weekly draw, but with weekRaffle 0
        // the week endpoint creates no winner.
        jdbc.update("INSERT INTO custom_activity_deposit_raffle_record (custom_id, name, c_id, country, add_time) "
                + "VALUES (501, 'LiLei', 90501, 'CN', NOW() - INTERVAL 1 DAY)");
        mvc.perform(get(URL + "/1dfhjwejhrn/week")).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_deposit_raffle_week", Integer.class)).isZero();
    }

    @Test
    void theWeeklyWinnerIsDrawnApprovedAnsweredAndPaid() throws Exception {
        // The only spin record is 501's from yesterday, with agent 7, so the weekly draw is
        // expected to pick customer 501.
        jdbc.update("INSERT INTO custom_activity_deposit_raffle_record (custom_id, name, c_id, country, country_name, add_time, agent_id) "
                + "VALUES (501, 'LiLei', 90501, 'CN', 'China', NOW() - INTERVAL 1 DAY, 7)");
        mvc.perform(get(URL + "/1dfhjwejhrn/week")).andExpect(jsonPath("$.code").value(200));
        // The tests expect the manager week endpoint to answer with system_error here.
        post(URL + "/manager/week", "{}").andExpect(jsonPath("$.msg").value("system_error"));
        // A freshly drawn winner starts with status 1 and market_status 1.
        Long id = jdbc.queryForObject("SELECT id FROM custom_activity_deposit_raffle_week WHERE custom_id = 501 AND status = 1 AND market_status = 1", Long.class);
        String serial = jdbc.queryForObject("SELECT serial FROM custom_activity_deposit_raffle_week", String.class);

        // The winner may not answer before the first approval.
        post(URL + "/custom/week/custom/submit", "{\"serial\":\"" + serial + "\",\"answer\":{\"nickname\":\"Lucky\"}}")
                .andExpect(jsonPath("$.msg").value("not_permit"));
        // Approval with status 2 sends two mails: the CN template with the serial to the customer,
        // and a notice to the configured users address.
        post(URL + "/manager/week/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.code").value(200));
        List<String> emails = emails();
        assertThat(emails).hasSize(2);
        assertThat(emails.get(0)).contains("li@example.com", "CUSTOM_ACTIVITY_DEPOSIT_RAFFLE_WEEK_SEND_CN", serial);
        assertThat(emails.get(1)).contains("boss@example.com", "ACTIVITY_TO_MANAGER_MARKET_CUSTOMER_SERVICE");

        // show is true until the winner submits an answer, then false.
        post(URL + "/custom/week/show", "{\"serial\":\"" + serial + "\"}").andExpect(jsonPath("$.data").value(true));
        post(URL + "/custom/week/custom/submit", "{\"serial\":\"" + serial + "\",\"answer\":{\"nickname\":\"Lucky\"}}")
                .andExpect(jsonPath("$.code").value(200));
        post(URL + "/custom/week/show", "{\"serial\":\"" + serial + "\"}").andExpect(jsonPath("$.data").value(false));
        post(URL + "/manager/week/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.answer.nickname").value("Lucky"));
        // A sales login with stamp S7 sees the winner's answer in the week list.
        post(URL + "/manager/week/search/list", "{}", login("raffle-s", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"S7\"}}"))
                .andExpect(jsonPath("$.data[0].nickname").value("Lucky"));

        // Market approval with status 2 pays 500 into the wallet (balance 0 to 500) with the week
        // raffle note; a second approval is refused.
        post(URL + "/manager/markets/week/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 501", BigDecimal.class)).isEqualByComparingTo("500");
        assertThat(jdbc.queryForObject("SELECT note FROM custom_wallet_history", String.class)).isEqualTo("activity week raffle to wallet");
        post(URL + "/manager/markets/week/approve", "{\"id\":" + id + ",\"status\":2}").andExpect(jsonPath("$.msg").value("not_permit"));

        // A row already at status 2 and market_status 1; market status 3 is expected to change
        // only market_status and leave status at 2.
        jdbc.update("INSERT INTO custom_activity_deposit_raffle_week (custom_id, serial, status, market_status, add_time) VALUES (502, 's2', 2, 1, NOW())");
        Long passed = jdbc.queryForObject("SELECT id FROM custom_activity_deposit_raffle_week WHERE serial = 's2'", Long.class);
        post(URL + "/manager/markets/week/approve", "{\"id\":" + passed + ",\"status\":3}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT status FROM custom_activity_deposit_raffle_week WHERE id = ?", Integer.class, passed)).isEqualTo(2);
        assertThat(jdbc.queryForObject("SELECT market_status FROM custom_activity_deposit_raffle_week WHERE id = ?", Integer.class, passed)).isEqualTo(3);
    }

    @Test
    void expiredDrawsAreTakenOffTheRaffle() throws Exception {
        // 4 task draws go into one batch; the batch is then set to 3 remaining and expired a
        // minute ago.
        grant("/task/transaction/add/number", 501, 4);
        jdbc.update("UPDATE custom_activity_deposit_raffle_number_record SET raffle_residue_number = 3, expire_time = NOW() - INTERVAL 1 MINUTE");
        // The expiry job takes the 3 unexpired draws off the total (4 - 3 = 1) and records them as
        // expired on the batch.
        numberRecordService.automaticExpireReduceNumber();
        assertThat(residue(501)).isOne();
        assertThat(jdbc.queryForObject("SELECT raffle_expire_number FROM custom_activity_deposit_raffle_number_record", Integer.class)).isEqualTo(3);
    }

    @Test
    void aimsAreSettledByTheirTradedVolume() throws Exception {
        // 501 gets an aim for 2 draws and 502 one for 3. 501's trades add up to 1.5 + 0.5 = 2.0
        // lots, closing a minute ahead; 502's 9 lots closed a day ago.
        grant("/pay/success/add/number", 501, 2);
        grant("/pay/success/add/number", 502, 3);
        jdbc.update("INSERT INTO trade_history (login, platform, custom_id, c_id, volume, close_time) VALUES "
                + "(1, 'MT4', 501, 90501, 1.5, NOW() + INTERVAL 1 MINUTE), (2, 'MT5', 501, 90501, 0.5, NOW() + INTERVAL 1 MINUTE), "
                + "(3, 'MT4', 502, 90502, 9, NOW() - INTERVAL 1 DAY)");
        // 501's aim start moves two days back, so its trades fall inside the window; 502's aim
        // starts at grant time, after its trade.
        jdbc.update("UPDATE custom_activity_deposit_raffle_aim SET start_time = NOW() - INTERVAL 2 DAY WHERE custom_id = 501");
        aimService.automatic();
        assertThat(jdbc.queryForObject("SELECT aim_status FROM custom_activity_deposit_raffle_aim WHERE custom_id = 501", Integer.class)).isOne();
        assertThat(jdbc.queryForObject("SELECT aim_status FROM custom_activity_deposit_raffle_aim WHERE custom_id = 502", Integer.class)).isZero();
        // 501's aim is met: status 1, residue 2 + 2 = 4, and the extra draws come in a TASK_LET
        // batch. 502's aim stays at 0.
        assertThat(residue(501)).isEqualTo(4);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_deposit_raffle_number_record WHERE custom_id = 501 AND source = 'TASK_LET'", Integer.class)).isOne();

        // Once 502's aim end has passed without qualifying volume, settlement is expected to give
        // status 2.
        jdbc.update("UPDATE custom_activity_deposit_raffle_aim SET end_time = NOW() - INTERVAL 1 MINUTE WHERE custom_id = 502");
        aimService.automatic();
        assertThat(jdbc.queryForObject("SELECT aim_status FROM custom_activity_deposit_raffle_aim WHERE custom_id = 502", Integer.class)).isEqualTo(2);
    }

    @Test
    void anAimMetButSettledOnExpiryGrantsItsDraws() throws Exception {
        grant("/pay/success/add/number", 502, 3);
        // The aim window runs from two days ago until a minute ago, so the 9-lot trade from a day
        // ago falls inside it.
        jdbc.update("UPDATE custom_activity_deposit_raffle_aim SET start_time = NOW() - INTERVAL 2 DAY, end_time = NOW() - INTERVAL 1 MINUTE");
        jdbc.update("INSERT INTO trade_history (login, platform, custom_id, c_id, volume, close_time) VALUES (3, 'MT4', 502, 90502, 9, NOW() - INTERVAL 1 DAY)");
        aimService.automatic();
        assertThat(jdbc.queryForObject("SELECT aim_status FROM custom_activity_deposit_raffle_aim", Integer.class)).isOne();
        // Even though it is settled after expiry, the met aim grants its 3 draws: 3 + 3 = 6.
        assertThat(residue(502)).isEqualTo(6);
    }
}
