/*
 * Exercises the OC lead endpoints, the registration queue listener and the daily pay check,
 * through HTTP, JMS and direct JDBC. Each test starts from empty lead, follow-up, country, user
 * and MT tables, seeds leads with lead and reads them back as raw rows with row. An allocation
 * sets status 1, the agent, the allocation time, a serial and a reallocation counter. A
 * registration message that quotes that serial moves the lead to status 2.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.WebActivityOcServiceImpl;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebActivityOcControllerTest extends ActivityTestSupport {

    @Autowired
    private JmsTemplate jmsTemplate;

    @Autowired
    private WebActivityOcServiceImpl ocService;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_activity_oc");
        jdbc.update("DELETE FROM web_activity_oc_follow");
        jdbc.update("DELETE FROM web_activity_country");
        jdbc.update("DELETE FROM user_info");
        jdbc.update("DELETE FROM mt_account");
        jdbc.update("DELETE FROM mt_balance_history");
    }

    private Long lead(String email, String country) {
        // Seeds an unallocated lead with status 0 and counter 0, then returns its id via MAX(id),
        // which holds because inserts here happen one at a time.
        jdbc.update("INSERT INTO web_activity_oc (email, country, status, number) VALUES (?, ?, 0, 0)", email, country);
        return jdbc.queryForObject("SELECT MAX(id) FROM web_activity_oc", Long.class);
    }

    private Map<String, Object> row(Long id) {
        // Keys in the map are the snake_case column names, which is why the assertions use
        // allocation_agent_id, c_id and so on.
        return jdbc.queryForMap("SELECT * FROM web_activity_oc WHERE id = ?", id);
    }

    @Test
    void visitorAndManagerAddLeadsOncePerEmail() throws Exception {
        post("/web/oc/custom/add", "{\"name\":\"Ann\",\"phone\":\"1\",\"email\":\" Ann@X.com \",\"country\":\"CN\"}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/oc/manager/adds", "[{\"email\":\"ann@x.com\",\"country\":\"TH\"},{\"name\":\"Bo\",\"email\":\"BO@x.com\",\"country\":\"TH\"},{\"name\":\"No mail\",\"email\":\"\"}]")
                .andExpect(jsonPath("$.code").value(200));

        assertThat(jdbc.queryForList("SELECT CONCAT(IFNULL(name, ''), '/', IFNULL(email, '-'), '/', IFNULL(country, ''), '/', status) FROM web_activity_oc ORDER BY id", String.class))
                .containsExactly("Ann/ann@x.com/CN/0", "Bo/bo@x.com/TH/0", "No mail/-//0");
    }

    @Test
    void managerReadsAndDeletesTheRosterOfTheCountriesOfAnEmail() throws Exception {
        // The sales email is mapped to CN and TH, so its search below counts the CN and TH leads
        // (total 2) and ignores the VN filter in the request.
        jdbc.update("INSERT INTO web_activity_country (email, country) VALUES ('sales@crm.com', 'CN,TH')");
        jdbc.update("INSERT INTO user_info (name, ib_no) VALUES ('Amy', 'IB1')");
        Long agent = jdbc.queryForObject("SELECT MAX(id) FROM user_info", Long.class);
        Long cn = lead("a@x.com", "CN");
        lead("b@x.com", "TH");
        lead("c@x.com", "VN");
        post("/web/oc/manager/allocation", "{\"ids\":[" + cn + "],\"status\":1,\"allocationAgentId\":" + agent + "}");

        post("/web/oc/manager/search/list", "{\"userEmail\":\"sales@crm.com\",\"countrys\":[\"VN\"],\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[1].email").value("a@x.com"))
                .andExpect(jsonPath("$.data[1].allocationAgentName").value("Amy"));
        // Without a userEmail, the countrys filter does apply and only the VN lead returns, while
        // an empty request returns all three.
        post("/web/oc/manager/search/list", "{\"countrys\":[\"VN\"]}")
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].country").value("VN"));
        post("/web/oc/manager/search/list", "{}").andExpect(jsonPath("$.pager.total").value(3));
        post("/web/oc/manager/search/single", "{\"id\":" + cn + "}")
                .andExpect(jsonPath("$.data.email").value("a@x.com"))
                .andExpect(jsonPath("$.data.status").value(1));
        // An unknown id gives system_error here, not the info_not_found the other managers return.
        post("/web/oc/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("system_error"));

        post("/web/oc/manager/delete", "{\"ids\":[" + cn + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_oc", Integer.class)).isEqualTo(2);
    }

    @Test
    void managerAllocatesLeadsAndTakesThemBack() throws Exception {
        Long id = lead("a@x.com", "CN");
        // The first allocation to agent 7 sets the counter to 1 and fills serial and
        // allocation_time.
        post("/web/oc/manager/allocation", "{\"ids\":[" + id + "],\"status\":1,\"allocationAgentId\":7}")
                .andExpect(jsonPath("$.code").value(200));
        Map<String, Object> first = row(id);
        assertThat(first.get("allocation_agent_id")).isEqualTo(7L);
        assertThat(first.get("number")).isEqualTo(1);
        assertThat(first.get("serial")).isNotNull();
        assertThat(first.get("allocation_time")).isNotNull();

        // Reallocating to the same agent leaves the counter and serial unchanged, while a
        // different agent (8) raises the counter to 2 and issues a new serial.
        post("/web/oc/manager/allocation", "{\"ids\":[" + id + "],\"status\":1,\"allocationAgentId\":7}");
        assertThat(row(id).get("number")).isEqualTo(1);
        assertThat(row(id).get("serial")).isEqualTo(first.get("serial"));
        post("/web/oc/manager/allocation", "{\"ids\":[" + id + "],\"status\":1,\"allocationAgentId\":8}");
        assertThat(row(id).get("number")).isEqualTo(2);
        assertThat(row(id).get("serial")).isNotEqualTo(first.get("serial"));

        // Status 0 takes the lead back, resetting status and clearing both the agent and the
        // allocation time.
        post("/web/oc/manager/allocation", "{\"ids\":[" + id + "],\"status\":0,\"allocationAgentId\":8}");
        assertThat(row(id).get("status")).isEqualTo(0);
        assertThat(row(id).get("allocation_agent_id")).isNull();
        assertThat(row(id).get("allocation_time")).isNull();
    }

    @Test
    void managerAddsAndReadsFollowUpNotes() throws Exception {
        Long id = lead("a@x.com", "CN");
        post("/web/oc/manager/follow/add", "{\"activityOcId\":" + id + ",\"content\":\"called\"}")
                .andExpect(jsonPath("$.code").value(200));
        // A note for id -1 is still posted, but the list filtered by the real id returns only its
        // own note, with a submission date filled in.
        post("/web/oc/manager/follow/add", "{\"activityOcId\":-1,\"content\":\"other\"}");
        post("/web/oc/manager/follow/search/list", "{\"activityOcId\":" + id + "}")
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].content").value("called"))
                .andExpect(jsonPath("$.data[0].submissionDate").isNotEmpty());
    }

    @Test
    void registrationMarksTheAllocatedLeadRegistered() throws Exception {
        Long id = lead("a@x.com", "CN");
        Long other = lead("b@x.com", "CN");
        // Both leads are allocated in one call, so each gets its own serial, and only the one
        // quoted in the message should be marked.
        post("/web/oc/manager/allocation", "{\"ids\":[" + id + "," + other + "],\"status\":1,\"allocationAgentId\":7}");
        String serial = (String) row(id).get("serial");

        // The unknown serial is sent first and must leave every lead untouched, while the matching
        // serial sets status 2, register_valid 1 and c_id from cId.
        jmsTemplate.convertAndSend("WEB_ACTIVITY_OC_REGISTER", "{\"serial\":\"unknown\",\"cId\":1}");
        jmsTemplate.convertAndSend("WEB_ACTIVITY_OC_REGISTER", "{\"serial\":\"" + serial + "\",\"cId\":5001}");
        // The listener runs apart from this thread, so this polls up to 100 times at 100 ms, about
        // ten seconds, until the lead reaches status 2.
        for (int i = 0; i < 100 && !Integer.valueOf(2).equals(row(id).get("status")); i++) {
            Thread.sleep(100);
        }
        assertThat(row(id)).containsEntry("status", 2).containsEntry("register_valid", 1).containsEntry("c_id", 5001L);
        assertThat(row(other)).containsEntry("status", 1).containsEntry("c_id", null);
    }

    @Test
    void dailyTaskMarksPayingAndRefundedLeads() throws Exception {
        Long paying = lead("a@x.com", "CN");
        Long refunded = lead("b@x.com", "CN");
        Long idle = lead("c@x.com", "CN");
        // Setting c_id to id + 100 gives each lead a distinct customer id that links it to one MT
        // account below.
        jdbc.update("UPDATE web_activity_oc SET c_id = id + 100");
        jdbc.update("INSERT INTO mt_account (login, platform, c_id) VALUES (1, 'MT4', ?), (2, 'MT5', ?), (3, 'MT4', ?)",
                paying + 100, refunded + 100, idle + 100);
        // Login 1 (MT4) has a single +100 entry, login 2 (MT5) has +50 then -50, and login 3 has
        // no history.
        jdbc.update("INSERT INTO mt_balance_history (login, platform, amount, time) VALUES (1, 'MT4', 100, NOW()), (2, 'MT5', 50, NOW()), (2, 'MT5', -50, NOW())");

        // The expected result: any positive entry sets pay_valid 1, the account whose deposit is
        // offset by -50 also gets recovery 1, and the idle lead is left null.
        ocService.automaticPayAndRecovery();

        assertThat(row(paying)).containsEntry("pay_valid", 1).containsEntry("recovery", null);
        assertThat(row(refunded)).containsEntry("pay_valid", 1).containsEntry("recovery", 1);
        assertThat(row(idle)).containsEntry("pay_valid", null);
    }
}
