/*
 * Tests for the ucoin reward activity, driven through its HTTP endpoints and by calling the
 * service and the controller task directly. A deposit message opens two reward rows, types 1 and
 * 2, each needing a trading volume. Completing them credits the customer wallet and the top IB. A
 * qualifying withdrawal or the scheduled task sets them to status 4. Each test starts from emptied
 * tables seeded with the activity config, an IB pair, and two customers with one login and MT
 * account each.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.CustomActivityUcoinRewardServiceImpl;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityUcoindRewardControllerTest extends ActivityTestSupport {

    private static final String URL = "/custom/activity/ucoin";

    @Autowired
    private CustomActivityUcoinRewardServiceImpl service;

    @Autowired
    private CustomActivityUcoindRewardController controller;

    private String customer;

    @BeforeEach
    void setUp() {
        for (String table : new String[]{"sys_config", "custom_activity_ucoin_reward", "custom_login", "custom_info", "user_info",
                "mt_account", "trade_history", "custom_wallet_history", "agent_balance_record"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // With this config the info endpoint answers true.
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITYU_UCOIN_REWARD', '2099-01-01')");
        // IB 501 sits under top-level IB 500, which is the one paid on completion.
        jdbc.update("INSERT INTO user_info (id, pid, agent_level, balance, email) VALUES (500, NULL, 1, 0, 'top@x.com'), (501, 500, 2, 0, 'ib@x.com')");
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, email, balance) VALUES (1, 11, 501, 'CN', 'c1@x.com', 0), "
                + "(2, 12, 501, 'GB', 'c2@x.com', 0)");
        // Customer 1 owns MT4 login 3001 of type 2; customer 2 owns MT5 login 3002 of type 8.
        jdbc.update("INSERT INTO custom_login (login, platform, c_id, custom_id, agent_id, type) VALUES (3001, 'MT4', 11, 1, 501, 2), "
                + "(3002, 'MT5', 12, 2, 501, 8)");
        // 3001's equity 1500 less credit 200 gives the 1300 recorded as reward balance.
        jdbc.update("INSERT INTO mt_account (login, platform, equity, credit) VALUES (3001, 'MT4', 1500, 200), (3002, 'MT5', 800, 0)");
        customer = login("ucoin-1", "{\"customInfo\":{\"id\":1,\"cId\":11}}");
    }

    /**
     * initTime comes from the database's NOW(), so it lines up with trade close times written the
     * same way.
     */
    private void deposit(long login, int amount, String serial, int daysAgo) throws Exception {
        service.addUcoinReward(String.format("{\"login\":%d,\"depositAmount\":%d,\"serial\":\"%s\",\"initTime\":\"%s\"}", login, amount, serial,
                jdbc.queryForObject("SELECT DATE_FORMAT(NOW() - INTERVAL " + daysAgo + " DAY, '%Y-%m-%d %H:%i:%s')", String.class)));
    }

    /**
     * A qualifying deposit yields one row per ucoin_type, both carrying its serial.
     */
    private Long row(String serial, int type) {
        return jdbc.queryForObject("SELECT id FROM custom_activity_ucoin_reward WHERE serial = ? AND ucoin_type = ?", Long.class, serial, type);
    }

    @Test
    void aDepositStartsTwoRewardsThatTradingCompletesIntoTheWallet() throws Exception {
        post(URL + "/custom/info", "").andExpect(jsonPath("$.data").value(true));
        // Only S1 creates rows: the table then holds exactly two, needing 2 and 3 lots. Neither
        // the 50 deposit nor the later 2000 one added any.
        deposit(3001, 50, "S0", 1);
        deposit(3001, 1000, "S1", 1);
        deposit(3001, 2000, "S2", 1);
        assertThat(jdbc.queryForList("SELECT need_volume FROM custom_activity_ucoin_reward ORDER BY ucoin_type", BigDecimal.class))
                .usingElementComparator(BigDecimal::compareTo).containsExactly(new BigDecimal("2"), new BigDecimal("3"));
        assertThat(jdbc.queryForMap("SELECT amount, balance, status, custom_id FROM custom_activity_ucoin_reward WHERE ucoin_type = 1"))
                .containsEntry("status", 1).containsEntry("custom_id", 1L);
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_activity_ucoin_reward WHERE ucoin_type = 1", BigDecimal.class)).isEqualByComparingTo("1300");

        Long first = row("S1", 1);
        Long second = row("S1", 2);
        // With no trades yet, completion is refused.
        post(URL + "/custom/complete", "{\"id\":" + first + "}", customer).andExpect(jsonPath("$.msg").value("volume not completed, custom is not complete"));
        // Progress counts the 5.5 lots closed since the deposit and skips the 9 closed five days
        // ago, before it.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (3001, 'MT4', 5.5, NOW()), (3001, 'MT4', 9, NOW() - INTERVAL 5 DAY)");
        post(URL + "/custom/progress", "", customer).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT complete_volume FROM custom_activity_ucoin_reward WHERE id = " + second, BigDecimal.class))
                .isEqualByComparingTo("5.5");

        // Another customer's session gets info_not_found for each action on this row.
        String stranger = login("ucoin-2", "{\"customInfo\":{\"id\":2,\"cId\":12}}");
        for (String action : new String[]{"/custom/complete", "/custom/withdraw", "/custom/cancel"}) {
            post(URL + action, "{\"id\":" + first + "}", stranger).andExpect(jsonPath("$.msg").value("info_not_found"));
        }
        // After both rows complete, the wallet holds 20 over two history rows. Top IB 500, not the
        // direct IB 501, gets 5.0 and a balance record.
        post(URL + "/custom/complete", "{\"id\":" + first + "}", customer).andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/complete", "{\"id\":" + second + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 1", BigDecimal.class)).isEqualByComparingTo("20");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_wallet_history WHERE custom_id = 1 AND c_id = 11", Integer.class)).isEqualTo(2);
        assertThat(jdbc.queryForObject("SELECT balance FROM user_info WHERE id = 500", Double.class)).isEqualTo(5.0);
        assertThat(jdbc.queryForMap("SELECT agent_id, amount FROM agent_balance_record")).containsEntry("agent_id", 500L);

        // A completed row cannot be withdrawn, cancelled or completed again.
        post(URL + "/custom/withdraw", "{\"id\":" + first + "}", customer).andExpect(jsonPath("$.msg").value("custom is not withdraw"));
        post(URL + "/custom/cancel", "{\"id\":" + first + "}", customer).andExpect(jsonPath("$.msg").value("custom is not cancel"));
        post(URL + "/manager/complete", "{\"id\":" + first + "}").andExpect(jsonPath("$.msg").value("custom is complete"));
        // The customer list groups by deposit, giving one entry of 20 with both rows under
        // ucoinList. The manager list pages the rows themselves, two in total.
        post(URL + "/custom/search/list", "{}", customer)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].amount").value(20))
                .andExpect(jsonPath("$.data[0].status").value(2))
                .andExpect(jsonPath("$.data[0].ucoinList", hasSize(2)));
        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2)).andExpect(jsonPath("$.data", hasSize(1)));
    }

    @Test
    void aWithdrawalBelowThePrincipalOrTheEndDateEndsTheRewards() throws Exception {
        deposit(3001, 1000, "S1", 1);
        // After the manager cancels the type 2 row, the customer cannot cancel it.
        post(URL + "/manager/cancel", "{\"id\":" + row("S1", 2) + "}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/custom/cancel", "{\"id\":" + row("S1", 2) + "}", customer).andExpect(jsonPath("$.msg").value("custom is not cancel"));
        // At equity 1500 a 100 withdrawal leaves the type 1 row running; at equity 1000 a 500
        // withdrawal ends it.
        service.endUcoinReward("{\"customId\":1,\"amount\":100}");
        assertThat(jdbc.queryForObject("SELECT status FROM custom_activity_ucoin_reward WHERE id = " + row("S1", 1), Integer.class)).isEqualTo(1);
        jdbc.update("UPDATE mt_account SET equity = 1000 WHERE login = 3001");
        service.endUcoinReward("{\"customId\":1,\"amount\":500}");
        assertThat(jdbc.queryForObject("SELECT status FROM custom_activity_ucoin_reward WHERE id = " + row("S1", 1), Integer.class)).isEqualTo(4);

        // Deposit dated 61 days back, with one 250-volume MT5 trade: the task records 2.5 lots and
        // ends both S2 rows.
        deposit(3002, 1000, "S2", 61);
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (3002, 'MT5', 250, NOW() - INTERVAL 3 DAY)");
        // Runs the scheduled task by calling the controller bean directly.
        controller.customUcoinRewardTask();
        assertThat(jdbc.queryForList("SELECT status FROM custom_activity_ucoin_reward WHERE serial = 'S2'", Integer.class)).containsOnly(4);
        assertThat(jdbc.queryForObject("SELECT complete_volume FROM custom_activity_ucoin_reward WHERE id = " + row("S2", 1), BigDecimal.class))
                .isEqualByComparingTo("2.5");
    }
}
