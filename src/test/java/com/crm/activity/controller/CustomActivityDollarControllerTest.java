/*
 * Integration tests for the dollar activity, called over HTTP and checked in the database. setUp
 * empties the tables and builds an agent line in which IB501's parent is IB500 and IB502 stands
 * alone, with customer 1 under 501 and customer 2 under 502. It then creates, through the manager
 * add endpoint, an activity for IB500's line with two gives and two rules. Tests join, cancel and
 * reactivate, settle a row through the completion endpoint with a mocked monthly deposit call, pay
 * a rule to the wallet, and read mails from EMAIL.NEW.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.rely.backend.core.dto.base.BaseResultDto;

import java.math.BigDecimal;

import javax.jms.ConnectionFactory;
import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityDollarControllerTest extends ActivityTestSupport {

    private static final String URL = "/custom/activity/dollar";

    /**
     * Used by email() to build its own JmsTemplate.
     */
    @Autowired
    private ConnectionFactory connectionFactory;

    private String customer;

    @BeforeEach
    void setUp() throws Exception {
        for (String table : new String[]{"web_activity_dollar", "web_activity_dollar_rule", "custom_activity_dollar",
                "custom_activity_dollar_give", "custom_info", "user_info", "custom_wallet_history", "trade_history"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // IB501's pid is IB500, which puts customer 1 inside the activity's agent line; customer 2
        // under IB502 is outside it.
        jdbc.update("INSERT INTO user_info (id, ib_no, pid) VALUES (500, 'IB500', NULL), (501, 'IB501', 500), (502, 'IB502', NULL)");
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, email, balance) VALUES (1, 11, 501, 'CN', 'c1@x.com', 0), "
                + "(2, 12, 502, 'CN', 'c2@x.com', 0)");
        // Created through the endpoint so that the application writes the rule rows. Rule one
        // needs a 500 deposit and 1 standard lot and pays 50; rule two needs 500 and 10 ECN lots
        // and pays 80.
        post("/web/activity/dollar/manager/add", "{\"giveNum\":2,\"agentIbNo\":\"IB500\",\"excludeIbNo\":\"IB9\","
                + "\"startDate\":\"2020-01-01 00:00:00\",\"endDate\":\"2099-01-01 00:00:00\",\"rulelist\":["
                + "{\"depositAmount\":500,\"standardVolume\":1,\"rewardAmount\":50},{\"depositAmount\":500,\"ecnVolume\":10,\"rewardAmount\":80}]}")
                .andExpect(jsonPath("$.code").value(200));
        customer = login("dollar-1", "{\"customInfo\":{\"id\":1,\"cId\":11,\"country\":\"CN\"}}");
    }

    /**
     * Joins as customer 1 and returns the new row id; queryForObject fails if the join created no
     * row.
     */
    private Long join() throws Exception {
        post(URL + "/custom/add", "{}", customer).andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT id FROM custom_activity_dollar WHERE custom_id = 1", Long.class);
    }

    @Test
    void customerOfTheAgentLineJoinsOnceAndTheRowIsCancelledAndReactivated() throws Exception {
        // Before joining, customer 1 sees the activity and may apply; customer 2, outside the
        // line, is not shown it.
        post(URL + "/custom/info", "", customer).andExpect(jsonPath("$.data.show").value(1)).andExpect(jsonPath("$.data.customApply").value(1));
        String stranger = login("dollar-2", "{\"customInfo\":{\"id\":2,\"cId\":12,\"country\":\"CN\"}}");
        post(URL + "/custom/info", "", stranger).andExpect(jsonPath("$.data.show").value(0));

        Long id = join();
        // The new row is active (status 1), takes apply_give_num 2 from giveNum, and copies c_id
        // 11.
        assertThat(jdbc.queryForMap("SELECT status, apply_give_num, c_id FROM custom_activity_dollar WHERE id = " + id))
                .containsEntry("status", 1).containsEntry("apply_give_num", 2).containsEntry("c_id", 11L);
        post(URL + "/custom/info", "", customer).andExpect(jsonPath("$.data.show").value(1)).andExpect(jsonPath("$.data.customApply").value(0));
        post(URL + "/custom/add", "{}", customer).andExpect(jsonPath("$.msg").value("custom_is_participate_activity"));
        post(URL + "/custom/search/list", "{}", customer).andExpect(jsonPath("$.data", hasSize(1)));

        // Another customer cannot cancel the row; after the owner cancels, a manager cancel is
        // refused. Activation restores status 1, and a second activation is refused.
        post(URL + "/custom/cancel", "{\"id\":" + id + "}", stranger).andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/custom/cancel", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("custom_is_not_cancel"));
        post(URL + "/manager/activate", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/activate", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("custom_is_not_activate"));
        assertThat(jdbc.queryForObject("SELECT status FROM custom_activity_dollar WHERE id = " + id, Integer.class)).isEqualTo(1);
    }

    @Test
    void settledRowPaysARuleToTheWallet() throws Exception {
        Long id = join();
        // An active, unsettled row has no reward to list.
        post(URL + "/custom/rule", "{\"id\":" + id + "}", customer).andExpect(jsonPath("$.msg").value("custom_is_not_reward"));
        // The window is moved to the last three months, with 2 standard lots on trade login 9001
        // in each month.
        jdbc.update("UPDATE custom_activity_dollar SET start_date = CURDATE() - INTERVAL 3 MONTH, end_date = CURDATE() WHERE id = " + id);
        for (int month = 0; month < 3; month++) {
            jdbc.update("INSERT INTO trade_history (login, platform, custom_id, login_type, volume, close_time) "
                    + "VALUES (9001, 'MT4', 1, 2, 2, CURDATE() - INTERVAL 3 MONTH + INTERVAL " + month + " MONTH + INTERVAL 1 DAY)");
        }
        // The mocked monthly deposit of 600 is above the 500 both rules need.
        when(financeDepositFeignService.getMonthlyDepositAmount(any())).thenReturn(BaseResultDto.success(new BigDecimal("600")));

        // The completion path takes the trade login; the tests expect it to look up customer 1's
        // deposit, settle the row with status 2 and deposit 600.00, and store per-month volumes.
        mvc.perform(get(URL + "/dollarCompleteTask/9001")).andExpect(jsonPath("$.code").value(200));
        verify(financeDepositFeignService).getMonthlyDepositAmount(argThat(entity -> entity.getCustomId() == 1L));
        assertThat(jdbc.queryForMap("SELECT status, deposit_amount, apply_volume FROM custom_activity_dollar WHERE id = " + id))
                .containsEntry("status", 2).containsEntry("deposit_amount", new BigDecimal("600.00"));
        assertThat(jdbc.queryForObject("SELECT apply_volume FROM custom_activity_dollar WHERE id = " + id, String.class))
                .contains("\"standardVolume\":2").doesNotContain("\"standardVolume\":0");
        assertThat(email("CUSTOM_ACTIVITY_DOLLAR_SUCCESS_CN")).contains("c1@x.com");

        Long ruleId = jdbc.queryForObject("SELECT MIN(id) FROM web_activity_dollar_rule", Long.class);
        // Overwritten volumes give 10 ECN lots in two months but 9 in the middle one, so rule two
        // is not met in every month while rule one is.
        jdbc.update("UPDATE custom_activity_dollar SET apply_volume = '[{\"standardVolume\":2,\"ecnVolume\":10},"
                + "{\"standardVolume\":2,\"ecnVolume\":9},{\"standardVolume\":2,\"ecnVolume\":10}]' WHERE id = " + id);
        String stranger = login("dollar-2", "{\"customInfo\":{\"id\":2,\"cId\":12,\"country\":\"CN\"}}");
        post(URL + "/custom/rule", "{\"id\":" + id + "}", stranger).andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/custom/apply", "{\"id\":" + id + ",\"ruleId\":" + ruleId + "}", stranger).andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/custom/rule", "{\"id\":" + id + "}", customer)
                .andExpect(jsonPath("$.data[0].display").value(1))
                .andExpect(jsonPath("$.data[1].display").value(0));
        // Rule two (MAX id) is refused, and so is a rule from activity -1 even though its volume
        // is met, since it is not this activity's rule.
        post(URL + "/custom/apply", "{\"id\":" + id + ",\"ruleId\":" + jdbc.queryForObject("SELECT MAX(id) FROM web_activity_dollar_rule", Long.class) + "}", customer).andExpect(jsonPath("$.msg").value("custom_is_not_reward"));
        jdbc.update("INSERT INTO web_activity_dollar_rule (activity_id, deposit_amount, standard_volume, reward_amount) VALUES (-1, 100, 1, 900)");
        post(URL + "/custom/apply", "{\"id\":" + id + ",\"ruleId\":" + jdbc.queryForObject("SELECT MAX(id) FROM web_activity_dollar_rule", Long.class) + "}", customer).andExpect(jsonPath("$.msg").value("custom_is_not_reward"));
        // Rule one pays 50 into the wallet (0 to 50) with source 1. A second apply of the same
        // rule is refused even though one give remains.
        post(URL + "/custom/apply", "{\"id\":" + id + ",\"ruleId\":" + ruleId + "}", customer).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info WHERE id = 1", BigDecimal.class)).isEqualByComparingTo("50");
        assertThat(jdbc.queryForMap("SELECT amount, source, c_id FROM custom_wallet_history"))
                .containsEntry("source", 1).containsEntry("c_id", 11L);
        post(URL + "/custom/apply", "{\"id\":" + id + ",\"ruleId\":" + ruleId + "}", customer).andExpect(jsonPath("$.msg").value("custom_is_not_reward"));
        // Customer and manager give lists both show the single 50 payout; the manager call passes
        // no token.
        for (String give : new String[]{"/custom/give", "/manager/give"}) {
            post(URL + give, "{\"id\":" + id + "}", give.startsWith("/custom") ? customer : null).andExpect(jsonPath("$.data", hasSize(1)))
                    .andExpect(jsonPath("$.data[0].rewardAmount").value(50));
        }

        post(URL + "/custom/give", "{\"id\":" + id + "}", stranger).andExpect(jsonPath("$.data", hasSize(0)));
        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].applyGiveNum").value(1))
                .andExpect(jsonPath("$.data[0].applyDepositAmount").value(100));
        // The export answer is a bare array, not wrapped in data.
        post(URL + "/manager/export", "{}").andExpect(jsonPath("$[0].status").value(2));
        post(URL + "/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("custom_is_not_cancel"));
    }

    /**
     * The first mail on the mail queue that uses the template.
     */
    private String email(String template) throws Exception {
        // A fresh template with a five-second timeout. Messages that do not match are consumed and
        // lost, and "" is returned once the queue stays empty for five seconds.
        JmsTemplate jms = new JmsTemplate(connectionFactory);
        jms.setReceiveTimeout(5000);
        for (TextMessage message = (TextMessage) jms.receive("EMAIL.NEW"); message != null; message = (TextMessage) jms.receive("EMAIL.NEW")) {
            if (message.getText().contains(template)) {
                return message.getText();
            }
        }
        return "";
    }
}
