package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.activity.ActivityTestSupport;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The customers, logins, IBs and MT accounts that the give activities read, the broker they talk
 * through, and the finance service they pay through.
 */
abstract class GiveTestSupport extends ActivityTestSupport {

    private static final String[] TABLES = {"custom_activity_give", "custom_activity_give_record",
            "custom_activity_give_amount", "custom_activity_deposit_give", "custom_activity_deposit_give_record",
            "custom_activity_deposit_give_amount", "custom_activity_two_percent_give",
            "custom_activity_two_percent_give_record", "custom_activity_two_percent_give_amount",
            "custom_activity_two_percent_give_agent", "custom_activity_midyear_ten_percent_give",
            "custom_activity_midyear_ten_percent_give_record", "custom_activity_midyear_ten_percent_give_amount",
            "custom_activity_midyear_ten_percent_give_agent", "custom_activity_no_worries", "web_activity_give",
            "web_activity_give_agent", "web_activity_give_login_type", "custom_info", "custom_login", "user_info",
            "mt_account", "sys_config"};

    @Autowired
    protected JmsTemplate jms;

    @BeforeEach
    void cleanGives() {
        for (String table : TABLES) {
            jdbc.update("DELETE FROM " + table);
        }
        when(financeDepositGiveFeignService.adds(any())).thenReturn(BaseResultDto.success());
    }

    /** An IB with its place in the tree; returns its user_info id. */
    protected Long ib(String ibNo, String stamp) {
        jdbc.update("INSERT INTO user_info (ib_no, stamp, name) VALUES (?, ?, ?)", ibNo, stamp, ibNo);
        return id("user_info");
    }

    /** A customer under the agent, with one MT4 login of the type. */
    protected void customer(long customId, long login, Long agentId, long loginType) {
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, first_name, last_name) VALUES (?, ?, ?, 'CN', 'Lei', 'Li')",
                customId, customId + 1000, agentId);
        jdbc.update("INSERT INTO custom_login (login, custom_id, c_id, agent_id, type, currency, platform, leverage)"
                + " VALUES (?, ?, ?, ?, ?, 'USD', 'MT4', 100)", login, customId, customId + 1000, agentId, loginType);
    }

    /** The MT4 account of a login as the trading server reports it now. */
    protected void account(long login, double balance, double credit) {
        jdbc.update("REPLACE INTO mt_account (login, platform, currency, balance, credit) VALUES (?, 'MT4', 'USD', ?, ?)",
                login, balance, credit);
    }

    protected Long id(String table) {
        return jdbc.queryForObject("SELECT MAX(id) FROM " + table, Long.class);
    }

    protected <T> T value(String sql, Class<T> type, Object... args) {
        return jdbc.queryForObject(sql, type, args);
    }

    /** Waits for a listener to bring the value to what is expected. */
    protected <T> void await(Callable<T> read, T expected) throws Exception {
        for (int i = 0; i < 100 && !Objects.equals(read.call(), expected); i++) {
            Thread.sleep(50);
        }
        assertThat(read.call()).isEqualTo(expected);
    }

    /** The next message on a queue, or null when none comes. */
    protected JSONObject receive(String queue) {
        jms.setReceiveTimeout(2000);
        Object text = jms.receiveAndConvert(queue);
        return text == null ? null : JSON.parseObject((String) text);
    }

    /** The gives of the last call to finance, which a listener may make just after its commit. */
    @SuppressWarnings("unchecked")
    protected List<FinanceDepositGiveAddEntity> financeGives() {
        ArgumentCaptor<List<FinanceDepositGiveAddEntity>> captor = ArgumentCaptor.forClass(List.class);
        verify(financeDepositGiveFeignService, timeout(5000).atLeastOnce()).adds(captor.capture());
        return captor.getValue();
    }

    /** Finance's answer for a paid give: the recorded give as JSON, on the queue of its note. */
    protected void financePaid(String queue, String giveContent, String depositTicket) {
        JSONObject give = new JSONObject();
        give.put("giveContent", giveContent);
        give.put("depositTicket", depositTicket);
        give.put("note", queue);
        jms.convertAndSend(queue, give.toJSONString());
    }
}
