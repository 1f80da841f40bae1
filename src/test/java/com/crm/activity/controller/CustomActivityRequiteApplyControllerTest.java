/*
 * Integration tests for the requite application: deposit and withdrawal messages go straight to
 * the service, the hourly job is run through the controller, and the manager and limited-requite
 * endpoints are called through post(). data() wipes the tables and seeds an IB chain 21 → 22 → 23,
 * customer 11 with MT5 login 5001, voucher V-1 and the notification address setting. Mail is
 * checked by draining the EMAIL.NEW JMS queue with mails(), so each test drains it before the step
 * whose mails it counts.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.CustomActivityRequiteApplyServiceImpl;
import com.crm.rely.backend.core.constant.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityRequiteApplyControllerTest extends ActivityTestSupport {

    /**
     * Deposit message for login 5001 carrying serial V-1, the voucher seeded in data(); tests swap
     * the serial to test unknown vouchers.
     */
    private static final String DEPOSIT = "{\"login\":5001,\"serial\":\"V-1\",\"amount\":10000,\"depositAmount\":10000,\"initTime\":\"2026-01-05 10:00:00\"}";

    @Autowired
    private CustomActivityRequiteApplyServiceImpl service;

    @Autowired
    private CustomActivityRequiteApplyController controller;

    @Autowired
    private ConnectionFactory connectionFactory;

    @BeforeEach
    void data() throws Exception {
        // Each test starts from the rows inserted below only, so counts and single-row reads are
        // exact.
        for (String table : new String[]{"custom_activity_requite_apply", "custom_activity_requite_voucher", "custom_info", "custom_login",
                "user_info", "mt_account", "trade_history", "sys_config", "activity_requite_rebate", "agent_balance_record",
                "custom_wallet_history", "activity_requite_config"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // The customer's IB 21 (role -1), whose team leader is 22 (under 23, outside the team).
        jdbc.update("INSERT INTO user_info (id, pid, agent_level, role_id, balance, email, ib_no) VALUES"
                + " (21, 22, 2, -1, 100, 'ib@x.com', 'IB21'), (22, 23, 1, 1, 10, 'leader@x.com', 'IB22'), (23, NULL, NULL, 1, 0, 'top@x.com', 'IB23')");
        jdbc.update("INSERT INTO custom_info (id, agent_id, c_id, country, email, first_name, last_name, balance) VALUES (11, 21, 7011, 'MY', 'amy@x.com', 'Amy', 'Lee', 5)");
        jdbc.update("INSERT INTO custom_login (login, custom_id, c_id, agent_id, platform, type) VALUES (5001, 11, 7011, 21, 'MT5', 1)");
        jdbc.update("INSERT INTO mt_account (login, platform, custom_id, equity, credit) VALUES (5001, 'MT5', 11, 12000, 1000)");
        jdbc.update("INSERT INTO custom_activity_requite_voucher (serial, requite_voucher_url) VALUES ('V-1', '/voucher/1.png')");
        jdbc.update("INSERT INTO sys_config (code, value) VALUES ('CUSTOM_ACTIVITY_LIMITED_REQUITE_EMAIL', 'ops@x.com')");
        // Drains mail left over from earlier tests so the first mails() call in a test sees only
        // its own messages.
        mails();
    }

    /**
     * The mails handed to the mail sender since the last call.
     */
    private List<JSONObject> mails() throws Exception {
        // receive() returns null once nothing arrives within the 300 ms timeout, which ends the
        // loop. Reading removes the messages, so a later call returns only newer mail.
        JmsTemplate template = new JmsTemplate(connectionFactory);
        template.setReceiveTimeout(300);
        List<JSONObject> mails = new ArrayList<>();
        for (Message message = template.receive("EMAIL.NEW"); message != null; message = template.receive("EMAIL.NEW")) {
            // Each queued mail is a text message holding a JSON object with fields such as users,
            // subject, templateName and map.
            mails.add(JSON.parseObject(((TextMessage) message).getText()));
        }
        return mails;
    }

    private Map<String, Object> apply() {
        // queryForMap throws unless exactly one row exists, so every use also asserts that a
        // single application was opened.
        return jdbc.queryForMap("SELECT * FROM custom_activity_requite_apply");
    }

    @Test
    void depositWithVoucherOpensOneApplicationAndWithdrawalEndsIt() throws Exception {
        service.addRequiteApply(DEPOSIT);
        Map<String, Object> apply = apply();
        assertThat(apply).containsEntry("custom_id", 11L).containsEntry("platform", "MT5").containsEntry("status", 1)
                .containsEntry("end_status", 0).containsEntry("requite_voucher_url", "/voucher/1.png");
        assertThat(apply.get("balance").toString()).isEqualTo("11000.00");
        assertThat(apply.get("amount").toString()).isEqualTo("10000.00");
        List<JSONObject> mails = mails();
        assertThat(mails).hasSize(1);
        assertThat(mails.get(0).getString("users")).isEqualTo("ops@x.com");
        assertThat(mails.get(0).getJSONObject("map").getString("V_DEPOSIT_AMOUNT_V")).isEqualTo("10000.00");

        service.addRequiteApply(DEPOSIT.replace("V-1", "V-2"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_requite_apply", Integer.class)).isOne();

        // A withdrawal that leaves the principal keeps it open; one that takes from it ends it.
        service.endCustomActivityRequiteApply("{\"customId\":11,\"amount\":500}");
        assertThat(apply()).containsEntry("end_status", 0);
        // Lowers equity so the following withdrawal of 2000 ends the application, unlike the 500
        // before it at equity 12000.
        jdbc.update("UPDATE mt_account SET equity = 10000");
        service.endCustomActivityRequiteApply("{\"customId\":11,\"amount\":2000}");
        assertThat(apply()).containsEntry("end_status", 2);
        mails = mails();
        assertThat(mails).extracting(mail -> mail.getString("users")).containsExactly("amy@x.com", "ib@x.com");
        assertThat(mails.get(0).getJSONObject("map").getString("V_WITHDRAW_AMOUNT_V")).isEqualTo("2000.00");
    }

    @Test
    void depositWithoutKnownVoucherOrEmailSettingOpensNothing() throws Exception {
        service.addRequiteApply(DEPOSIT.replace("V-1", "V-9"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_requite_apply", Integer.class)).isZero();

        jdbc.update("DELETE FROM sys_config");
        assertThatThrownBy(() -> service.addRequiteApply(DEPOSIT)).hasMessage("system_error");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_requite_apply", Integer.class)).isZero();
    }

    /**
     * An application waiting for review, as a deposit with a voucher opens it.
     */
    private Long waiting() throws Exception {
        // Opens the application from the deposit, then sets it to APPLY_STATUS so the manager
        // endpoints treat it as awaiting review.
        service.addRequiteApply(DEPOSIT);
        jdbc.update("UPDATE custom_activity_requite_apply SET status = ?", Constants.APPLY_STATUS);
        // Drains the deposit mail so tests see only the mails of the manager action.
        mails();
        return jdbc.queryForObject("SELECT id FROM custom_activity_requite_apply", Long.class);
    }

    @Test
    void managerReadsAndDeletesApplications() throws Exception {
        Long id = waiting();
        post("/custom/activity/requite/apply/manager/search/list", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].login").value(5001))
                .andExpect(jsonPath("$.data[0].requiteVoucherUrl").value("/voucher/1.png"));
        post("/custom/activity/requite/apply/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.customId").value(11));
        post("/custom/activity/requite/apply/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post("/custom/activity/requite/apply/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/custom/activity/requite/apply/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerApprovesOnceAndCancels() throws Exception {
        Long id = waiting();
        post("/custom/activity/requite/apply/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.MANAGER_COMPLETED_STATUS
                + ",\"approveTime\":\"2026-01-06 00:00:00\"}").andExpect(jsonPath("$.code").value(200));
        assertThat(apply()).containsEntry("end_status", 1).containsEntry("status", Constants.MANAGER_COMPLETED_STATUS);
        JSONObject mail = mails().get(0);
        assertThat(mail.getString("emailSendEnum")).isEqualTo("CUSTOM_REQUITE_APPROVE_SUCCESS");
        assertThat(mail.getString("users")).isEqualTo("amy@x.com");
        post("/custom/activity/requite/apply/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.MANAGER_FAIL_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("cannot_appove"));

        post("/custom/activity/requite/apply/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        assertThat(apply()).containsEntry("end_status", 3);
        assertThat(mails().get(0).getJSONObject("map").getString("V_CONTENT_V")).isEqualTo("cancelled");
        post("/custom/activity/requite/apply/manager/cancel", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void managerRejects() throws Exception {
        Long id = waiting();
        post("/custom/activity/requite/apply/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.MANAGER_FAIL_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(apply()).containsEntry("end_status", 2);
        JSONObject mail = mails().get(0);
        assertThat(mail.getJSONObject("map").getString("V_CONTENT_V")).isEqualTo("rejected");
        assertThat(mail.getString("templateName")).isEqualTo("CUSTOM_REQUITE_APPROVE_FAIL_EN");
    }

    /**
     * An approved application, running since the approve time.
     */
    private void approved(String approveTime) throws Exception {
        service.addRequiteApply(DEPOSIT);
        jdbc.update("UPDATE custom_activity_requite_apply SET status = ?, end_status = 1, approve_time = " + approveTime,
                Constants.MANAGER_COMPLETED_STATUS);
        // Drains the deposit mail so the job's mails are counted alone.
        mails();
    }

    @Test
    void hourlyTaskPaysTheApplicationsWhoseVolumeIsMet() throws Exception {
        approved("NOW() - INTERVAL 2 DAY");
        jdbc.update("INSERT INTO activity_requite_rebate (ib_no, rebate) VALUES ('IB21', 0.3)");
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (5001, 'MT5', 4, NOW() - INTERVAL 3 DAY),"
                + " (5001, 'MT5', 6, NOW() - INTERVAL 1 DAY), (5001, 'MT5', 4, NOW())");
        controller.customActivityRequiteApplyTask();

        assertThat(apply()).containsEntry("end_status", 2);
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info", String.class)).isEqualTo("55.00");
        assertThat(jdbc.queryForMap("SELECT amount, source, note FROM custom_wallet_history").toString())
                .isEqualTo("{amount=50.00, source=1, note=Standard trade rebate}");
        assertThat(jdbc.queryForList("SELECT balance FROM user_info ORDER BY id", Float.class)).containsExactly(280f, 60f, 0f);
        assertThat(jdbc.queryForList("SELECT CONCAT(agent_id, ':', amount) FROM agent_balance_record ORDER BY id", String.class))
                .containsExactly("21:150", "21:30", "22:50");
        assertThat(mails()).extracting(mail -> mail.getString("users")).containsExactly("amy@x.com", "ib@x.com", "leader@x.com");
    }

    @Test
    void hourlyTaskPaysATeamLeaderWithoutBalance() throws Exception {
        approved("NOW() - INTERVAL 2 DAY");
        jdbc.update("UPDATE user_info SET balance = NULL WHERE id = 22");
        jdbc.update("INSERT INTO trade_history (login, platform, volume, close_time) VALUES (5001, 'MT5', 10, NOW())");
        controller.customActivityRequiteApplyTask();

        assertThat(apply()).containsEntry("end_status", 2);
        assertThat(jdbc.queryForObject("SELECT balance FROM user_info WHERE id = 22", Float.class)).isEqualTo(50f);
    }

    @Test
    void hourlyTaskEndsUnmetApplicationsAfterThirtyDays() throws Exception {
        approved("NOW() - INTERVAL 10 DAY");
        controller.customActivityRequiteApplyTask();
        assertThat(apply()).containsEntry("end_status", 1);

        jdbc.update("UPDATE custom_activity_requite_apply SET approve_time = NOW() - INTERVAL 31 DAY");
        controller.customActivityRequiteApplyTask();
        assertThat(apply()).containsEntry("end_status", 2);
        assertThat(jdbc.queryForObject("SELECT balance FROM custom_info", String.class)).isEqualTo("5.00");
        assertThat(mails()).extracting(mail -> mail.getString("subject"))
                .containsExactly("EXAMPLECO CUSTOM ACTIVITY REQUITE FAIL", "EXAMPLECO IB CUSTOM ACTIVITY REQUITE FAIL");
    }

    @Test
    void customerMayTakeTheLimitedRequiteOnceWhereTheirCountryIsOn() throws Exception {
        String token = login("requite", "{\"customInfo\":{\"id\":11,\"country\":\"MY\"}}");
        jdbc.update("INSERT INTO activity_requite_config (country, enable, start_time, end_time) VALUES"
                + " ('', 0, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY), ('TH,MY', 1, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY)");
        post("/custom/activity/limited/requite/custom/info", "{}", token).andExpect(jsonPath("$.data").value(true));

        // Ends only the row with a country list, showing that the answer follows the row covering
        // MY.
        jdbc.update("UPDATE activity_requite_config SET end_time = NOW() - INTERVAL 1 HOUR WHERE country <> ''");
        post("/custom/activity/limited/requite/custom/info", "{}", token).andExpect(jsonPath("$.data").value(false));

        jdbc.update("UPDATE activity_requite_config SET end_time = NOW() + INTERVAL 1 DAY");
        service.addRequiteApply(DEPOSIT);
        post("/custom/activity/limited/requite/custom/info", "{}", token).andExpect(jsonPath("$.data").value(false));
    }
}
