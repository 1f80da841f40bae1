/*
 * Tests the interest-rate activity endpoints against a real database and Redis. Each test starts
 * from wiped tables seeded with two exchange rates, three accounts across two customers, a few
 * trades and two extra-rate configs, then posts as the logged-in customer 1. The info call is
 * checked for a USD balance total, a last-month trade count and per-config use flags. Claims are
 * checked through the remaining-day column and the record table, and a withdrawal notice is sent
 * straight to the service.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.CustomActivityInterestRateServiceImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityInterestRateControllerTest extends ActivityTestSupport {

    private static final String URL = "/custom/activity/interest/rate";

    @Autowired
    private CustomActivityInterestRateServiceImpl service;

    private String customer;

    @BeforeEach
    void setUp() {
        // Clearing every table the tests read keeps rows from other test classes out of the counts
        // and sums asserted below.
        for (String table : new String[]{"sys_config", "finance_rate", "custom_login", "mt_account", "trade_history",
                "custom_activity_interest_rate", "custom_activity_interest_rate_extra_config", "custom_activity_interest_rate_extra_custom_record"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Removing the cached pair rates makes the info call rebuild them from finance_rate, which
        // the GBPUSD0 assertion relies on.
        redis.delete(java.util.Arrays.asList("GBPUSD0", "EURUSD0"));
        config("2099-01-01 00:00:00");
        jdbc.update("INSERT INTO finance_rate (type, currency, transform_currency, rate) VALUES (0, 'GBP', 'USD', 0.8), (0, 'USD', 'EUR', 1.1)");
        jdbc.update("INSERT INTO custom_login (login, platform, c_id, custom_id, currency, type) VALUES (1001, 'MT4', 11, 1, 'GBP', 2), "
                + "(2001, 'MT5', 11, 1, 'USD', 2), (3001, 'MT4', 12, 2, 'USD', 2)");
        jdbc.update("INSERT INTO mt_account (login, platform, currency, balance) VALUES (1001, 'MT4', 'GBP', 100), (2001, 'MT5', 'USD', 50), "
                + "(3001, 'MT4', 'USD', 900)");
        // The first of this month minus ten days always lands in the previous month, whatever
        // today is.
        String lastMonth = "DATE_FORMAT(CURDATE(), '%Y-%m-01') - INTERVAL 10 DAY";
        // Only the two MT4 rows of login 1001 dated last month should count. The row closed now
        // falls in this month, and 1001 on MT5 is not one of the customer's accounts, which are
        // 1001/MT4 and 2001/MT5.
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (1001, 'MT4', 1, " + lastMonth + "), "
                + "(1001, 'MT4', 1, " + lastMonth + "), (1001, 'MT4', 1, NOW()), (1001, 'MT5', 1, " + lastMonth + ")");
        jdbc.update("INSERT INTO custom_activity_interest_rate (custom_id, c_id, gift_countdown, interest_rate_extra_remaining_day) VALUES (1, 11, 3, 0)");
        jdbc.update("INSERT INTO custom_activity_interest_rate_extra_config (id, type, min, max, interest_rate_extra_day) VALUES "
                + "(1, 'CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_BALANCE', 100, 0, 5), (2, 'CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_EXTRA_ACCUMULATE', 10, 10, 7)");
        customer = login("rate-1", "{\"customInfo\":{\"id\":1,\"cId\":11}}");
    }

    /**
     * Replaces the activity's config row, so each call leaves exactly one. Only the end date
     * varies, and it decides whether the activity is still open; the start date and the single
     * 3.65 rate tier stay fixed.
     */
    private void config(String end) {
        jdbc.update("DELETE FROM sys_config WHERE code = 'CUSTOM_ACTIVITY_INTEREST_RATE'");
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITY_INTEREST_RATE', ?)",
                "{\"activityStartDate\":\"2020-01-01 00:00:00\",\"activityEndDate\":\"" + end + "\",\"details\":[{\"min\":0,\"max\":0,\"rate\":3.65}]}");
    }

    @Test
    void customerReadsTheirStateInUsd() throws Exception {
        // 175 is 100 GBP at the cached 1.25 (the inverse of the stored 0.8) plus 50 USD. Account
        // 3001 belongs to customer 2 and is left out.
        post(URL + "/custom/info", "", customer)
                .andExpect(jsonPath("$.data.balance").value(175.0))
                .andExpect(jsonPath("$.data.lastMonthTradeNumber").value(2))
                .andExpect(jsonPath("$.data.cumulativeWithdrawDay").value(3))
                .andExpect(jsonPath("$.data.details[0].rate").value(3.65))
                .andExpect(jsonPath("$.data.extraConfigs", hasSize(2)))
                .andExpect(jsonPath("$.data.extraConfigs[0].use").value(0));
        assertThat(redis.opsForValue().get("GBPUSD0")).isEqualTo("1.2500000000");

        // With the end date moved into the past, the same call answers false instead of the state.
        config("2021-01-01 00:00:00");
        post(URL + "/custom/info", "", customer).andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void customerClaimsAnExtraRateOnceAndAWithdrawalStopsItsDays() throws Exception {
        // The accumulate config's range of 10 to 10 does not hold this customer's days, so the
        // claim is refused; the last test narrows it to 1 to 5 and the claim goes through.
        post(URL + "/custom/claim", "{\"extraConfigId\":2}", customer).andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/custom/claim", "{\"extraConfigId\":1}", customer).andExpect(jsonPath("$.code").value(200));
        // A repeated claim still answers 200. queryForMap below fails unless the record table
        // holds exactly one row, so no second record is written.
        post(URL + "/custom/claim", "{\"extraConfigId\":1}", customer).andExpect(jsonPath("$.code").value(200));
        // 5 is the interest_rate_extra_day of config 1.
        assertThat(jdbc.queryForObject("SELECT interest_rate_extra_remaining_day FROM custom_activity_interest_rate", Integer.class)).isEqualTo(5);
        assertThat(jdbc.queryForMap("SELECT custom_id, c_id, extra_config_id FROM custom_activity_interest_rate_extra_custom_record"))
                .containsEntry("custom_id", 1L).containsEntry("c_id", 11L).containsEntry("extra_config_id", 1L);
        post(URL + "/custom/info", "", customer).andExpect(jsonPath("$.data.extraConfigs[0].use").value(1));

        String noTrades = login("rate-2", "{\"customInfo\":{\"id\":2,\"cId\":12}}");
        // Customer 2 holds 900 USD but has no trade rows, and the balance claim is refused.
        post(URL + "/custom/claim", "{\"extraConfigId\":1}", noTrades).andExpect(jsonPath("$.msg").value("not_permit"));

        // The message body is handed to the service directly rather than through a queue; this
        // withdrawal of 20 drops the remaining extra days to zero.
        service.withdrawNotice("{\"customId\":1,\"amount\":20}");
        assertThat(jdbc.queryForObject("SELECT interest_rate_extra_remaining_day FROM custom_activity_interest_rate", Integer.class)).isZero();
    }

    @Test
    void customerClaimsTheAccumulateRateWhoseRangeHoldsTheirDays() throws Exception {
        jdbc.update("UPDATE custom_activity_interest_rate_extra_config SET min = 1, max = 5 WHERE id = 2");
        post(URL + "/custom/claim", "{\"extraConfigId\":2}", customer).andExpect(jsonPath("$.code").value(200));
        // 7 is the interest_rate_extra_day of config 2.
        assertThat(jdbc.queryForObject("SELECT interest_rate_extra_remaining_day FROM custom_activity_interest_rate", Integer.class)).isEqualTo(7);
    }
}
