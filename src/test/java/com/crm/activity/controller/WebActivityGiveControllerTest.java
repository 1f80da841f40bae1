/*
 * Tests the give-activity endpoints: managers keep gives with login-type and agent child rows, and
 * customers list the running gives of their agent and country. clean() empties the give tables and
 * user_info, then seeds three IBs, logging in a manager with IB id 7. add() posts one give and
 * returns the highest id.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebActivityGiveControllerTest extends ActivityTestSupport {

    private String manager;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"web_activity_give", "web_activity_give_login_type", "web_activity_give_agent", "user_info"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // IB501 and IB502 are separate, while IB503's stamp "S501-503" begins with IB501's "S501",
        // which places it beneath IB501.
        jdbc.update("INSERT INTO user_info (id, ib_no, stamp) VALUES (501, 'IB501', 'S501'), (502, 'IB502', 'S502'), (503, 'IB503', 'S501-503')");
        manager = login("manager", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
    }

    /**
     * Posts a valid give for CN from 2020 to the given end, with rate 0.3 and login type 2 for one
     * agent IB number; only the end date and the agent differ between calls.
     */
    private Long add(String title, String agentIbNo, String end) throws Exception {
        post("/web/activity/give/manager/add", "{\"title\":\"" + title + "\",\"content\":\"c\",\"valid\":1,\"giveRate\":0.3,"
                + "\"countrys\":[\"CN\"],\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"" + end + "\","
                + "\"loginTypes\":[{\"loginType\":2}],\"agentIbNos\":[{\"agentIbNo\":\"" + agentIbNo + "\"}]}", manager)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_activity_give", Long.class);
    }

    @Test
    void customerListsTheRunningGivesOfTheirAgent() throws Exception {
        // Of three gives, only "mine" is both for agent 501 and still running, so it is the only
        // one this customer of agent 501 in CN sees.
        Long shown = add("mine", "IB501", "2099-01-01 00:00:00");
        add("other agent", "IB502", "2099-01-01 00:00:00");
        add("ended", "IB501", "2021-01-01 00:00:00");
        String customer = login("customer", "{\"customInfo\":{\"id\":1,\"cId\":11,\"country\":\"CN\",\"agentId\":501}}");

        // The list omits content, which the single read below does return.
        post("/web/activity/give/custom/list", "{}", customer)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].title").value("mine"))
                .andExpect(jsonPath("$.data[0].content").doesNotExist())
                .andExpect(jsonPath("$.data[0].loginTypes[0].loginType").value(2));
        post("/web/activity/give/custom/single", "{\"id\":" + shown + "}")
                .andExpect(jsonPath("$.data.content").value("c"))
                .andExpect(jsonPath("$.data.giveRate").value(0.3))
                .andExpect(jsonPath("$.data.agentIbNos[0].agentIbNo").value("IB501"));
        // A customer of agent 503 gets exactly "mine", through IB501's stamp prefix, and not
        // "other agent".
        String subIbCustomer = login("sub-ib-customer", "{\"customInfo\":{\"id\":3,\"country\":\"CN\",\"agentId\":503}}");
        post("/web/activity/give/custom/list", "{}", subIbCustomer).andExpect(jsonPath("$.data[*].title", contains("mine")));
        // Same agent but country GB gives nothing, since every give here is for CN.
        String stranger = login("stranger", "{\"customInfo\":{\"id\":2,\"country\":\"GB\",\"agentId\":501}}");
        post("/web/activity/give/custom/list", "{}", stranger).andExpect(jsonPath("$.pager.total").value(0));
    }

    @Test
    void managerKeepsGivesWithLoginTypesAndAgents() throws Exception {
        Long id = add("first", "IB501", "2099-01-01 00:00:00");
        Long agentRow = jdbc.queryForObject("SELECT id FROM web_activity_give_agent", Long.class);
        // Updates the agent row in place by its id, moving it to IB502, and replaces the login
        // types with type 7.
        post("/web/activity/give/manager/update", "{\"id\":" + id + ",\"title\":\"second\",\"loginTypes\":[{\"loginType\":7}],"
                + "\"agentIbNos\":[{\"id\":" + agentRow + ",\"agentIbNo\":\"IB502\"}]}", manager)
                .andExpect(jsonPath("$.code").value(200));
        post("/web/activity/give/manager/search/single", "{\"id\":" + id + "}", manager)
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.valid").value(0))
                .andExpect(jsonPath("$.data.countrys[0]").value("CN"))
                .andExpect(jsonPath("$.data.loginTypes", hasSize(1)))
                .andExpect(jsonPath("$.data.loginTypes[0].loginType").value(7))
                .andExpect(jsonPath("$.data.agentIbNos[0].id").value(agentRow))
                .andExpect(jsonPath("$.data.agentIbNos[0].agentIbNo").value("IB502"));
        // The manager list also leaves content out.
        post("/web/activity/give/manager/search/list", "{}", manager)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].content").doesNotExist());

        // Deleting a give also deletes its agent and login-type rows, and customers then get
        // activity_not_exist_error.
        post("/web/activity/give/manager/delete", "{\"ids\":[" + id + "]}", manager).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_give_agent", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_give_login_type", Integer.class)).isZero();
        post("/web/activity/give/custom/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));
    }

    @Test
    void managerUploadsAGiveFile() throws Exception {
        // Give uploads go under /web/activity/give/, and a request with no file gives
        // file_empty_error.
        mvc.perform(multipart("/web/activity/give/manager/upload")
                        .file(new MockMultipartFile("file", "a.png", "image/png", new byte[]{1})))
                .andExpect(jsonPath("$.data", startsWith("/web/activity/give/")));
        mvc.perform(multipart("/web/activity/give/manager/upload")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }
}
