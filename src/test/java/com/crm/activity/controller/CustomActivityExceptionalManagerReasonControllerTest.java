/*
 * Tests the reason endpoints under /custom/activity/exceptional/manager/reason/manager. Two
 * reasons are added, the older one is renamed and read singly, by page and through the unpaged
 * /all list, then deleted, after which lookups on its id are refused. The table is emptied before
 * each test, so MIN(id) and the totals refer only to rows made here.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityExceptionalManagerReasonControllerTest extends ActivityTestSupport {

    private static final String URL = "/custom/activity/exceptional/manager/reason/manager";

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM custom_activity_exceptional_manager_reason");
    }

    @Test
    void managerKeepsTheReasons() throws Exception {
        post(URL + "/add", "{\"reason\":\"chargeback\"}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/add", "{\"reason\":\"abuse\"}").andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT MIN(id) FROM custom_activity_exceptional_manager_reason", Long.class);

        post(URL + "/update", "{\"id\":" + id + ",\"reason\":\"refund\"}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.reason").value("refund"));
        // Page 2 with one row per page returns the first-added reason, so the list puts the later
        // row first.
        post(URL + "/search/list", "{\"page\":{\"current\":2,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].reason").value("refund"));
        post(URL + "/all", "").andExpect(jsonPath("$", hasSize(2)));

        post(URL + "/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/all", "").andExpect(jsonPath("$[0].reason").value("abuse"));
        post(URL + "/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));
        // Update on a deleted id answers info_not_found, whereas single search answers
        // activity_not_exist_error.
        post(URL + "/update", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
