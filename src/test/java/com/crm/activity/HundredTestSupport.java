/*
 * Supports tests of activities that give money through the finance service and move logins between
 * groups. Before each test it empties the activity, customer, login, account, trade and config
 * tables, and stubs the finance deposit-give client so both add and adds return success; a test
 * therefore starts from empty tables and a finance side that accepts. The helpers seed rows
 * through jdbc: customer must run before account for the same id, because account copies the agent
 * from the customer row. Other helpers read rows back, capture the last batch given, put an answer
 * on a JMS queue, and poll until a value reaches the one expected, because a queue answer changes
 * the data only some time after it is sent.
 */
package com.crm.activity;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The activities that pay through finance and move logins: customers, logins and MT accounts made
 * by the test.
 */
public abstract class HundredTestSupport extends ActivityTestSupport {

    /**
     * Used by answer to put messages on the queues the application listens on.
     */
    @Autowired
    protected JmsTemplate jms;

    @BeforeEach
    void cleanActivityData() {
        // Deletes without a WHERE clause, so rows left by an earlier test cannot change counts,
        // uniqueness checks or the configs a test reads.
        for (String table : new String[]{"custom_activity_hundred", "custom_activity_hundred_agent", "custom_activity_hundred_comment",
                "custom_activity_hundred_agent_daily", "custom_activity_percentage_give", "custom_activity_no_worries",
                "custom_activity_no_worries_agent", "custom_activity_give", "custom_info", "custom_login", "user_info", "sys_config", "mt_account",
                "trade_history", "follow_deal_subscribe", "custom_activity_tag"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Each test gets a finance side that accepts both the single give and the batch give; a
        // test that needs a failure must restub after this method has run.
        when(financeDepositGiveFeignService.add(any())).thenReturn(BaseResultDto.success());
        when(financeDepositGiveFeignService.adds(anyList())).thenReturn(BaseResultDto.success());
    }

    /**
     * A customer (cId = id + 1000) and its session; the token is returned.
     */
    protected String customer(long id, Long agentId, String country) {
        jdbc.update("INSERT INTO custom_info (id, c_id, agent_id, country, first_name, last_name, email) VALUES (?, ?, ?, ?, 'Ann', 'Lee', ?)",
                id, id + 1000, agentId, country, "c" + id + "@mail.test");
        // agentId goes in through %s without quotes, so a null agent becomes the JSON literal null
        // and not the string "null".
        return login("c" + id, String.format("{\"customInfo\":{\"id\":%d,\"cId\":%d,\"agentId\":%s,\"country\":\"%s\"}}",
                id, id + 1000, agentId, country));
    }

    /**
     * A MT4 login of the customer and its MT account.
     */
    protected void account(long customId, long login, int type, long groupType, double balance, double credit) {
        // The INSERT ... SELECT takes agent_id from the customer row. If customer has not run for
        // customId, no login row is written, but the mt_account row below is still inserted.
        jdbc.update("INSERT INTO custom_login (custom_id, login, platform, currency, type, group_type, agent_id, valid, close_functions) "
                + "SELECT id, ?, 'MT4', 'USD', ?, ?, agent_id, 1, '' FROM custom_info WHERE id = ?", login, type, groupType, customId);
        // equity is stored as balance + credit; for example, balance 100 and credit 50 give equity
        // 150.
        jdbc.update("INSERT INTO mt_account (login, platform, custom_id, balance, credit, equity) VALUES (?, 'MT4', ?, ?, ?, ?)",
                login, customId, balance, credit, balance + credit);
    }

    /**
     * Each call adds a new sys_config row; calling it twice with the same code leaves two rows
     * until the next cleanup.
     */
    protected void config(String code, String value) {
        jdbc.update("INSERT INTO sys_config (code, `value`) VALUES (?, ?)", code, value);
    }

    /**
     * queryForMap throws unless exactly one row has this id, so a missing or deleted row fails the
     * test at this point.
     */
    protected Map<String, Object> row(String table, Object id) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = ?", id);
    }

    /**
     * Reads by login rather than id, because the custom_login id is generated by the insert in
     * account.
     */
    protected Map<String, Object> loginRow(long login) {
        return jdbc.queryForMap("SELECT * FROM custom_login WHERE login = ?", login);
    }

    /**
     * The entries of the last batch sent to financeDepositGiveFeignService.
     */
    @SuppressWarnings("unchecked")
    protected List<FinanceDepositGiveAddEntity> lastAdds() {
        // The captor is built from the raw List.class, which is why the method suppresses
        // unchecked warnings.
        ArgumentCaptor<List<FinanceDepositGiveAddEntity>> captor = ArgumentCaptor.forClass(List.class);
        // Fails if adds was never called; when it was called more than once, getValue returns the
        // argument of the latest call.
        verify(financeDepositGiveFeignService, org.mockito.Mockito.atLeastOnce()).adds(captor.capture());
        return captor.getValue();
    }

    /**
     * Sends a finance or risk answer to the queue, as those services do.
     */
    protected void answer(String queue, String json) {
        // A String payload is sent as a text message by the template's default converter, the same
        // form the listeners read.
        jms.convertAndSend(queue, json);
    }

    /**
     * Waits up to ten seconds for the value to become the one expected.
     */
    protected <T> void await(Supplier<T> value, T expected) throws InterruptedException {
        // Both sides are compared as strings, so an Integer 2 from a query matches an expected
        // Long 2L. 100 tries of 100 ms give the ten seconds.
        for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(value.get())); i++) {
            Thread.sleep(100);
        }
        // Repeats the check after the loop, so a timeout ends in an assertion that shows the
        // expected and actual values.
        assertThat(String.valueOf(value.get())).isEqualTo(String.valueOf(expected));
    }
}
