/*
 * Checks that customers see the popups a manager keeps and only the weekly raffle pages that are
 * valid and still running. The popup test adds three rows and reads them through the customer,
 * newsletter and manager lists, which page differently. The weekly test adds a shown, a hidden and
 * an ended page, then makes the hidden one valid. Each test empties its own table first.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The deposit-raffle popups and the weekly raffle pages.
 */
class WebActivityCustomDepositRaffleControllerTest extends ActivityTestSupport {

    /**
     * Base paths of the popup and weekly endpoints; each test appends the custom or manager
     * routes.
     */
    private static final String POPUP = "/web/activity/custom/deposit/raffle/popup";
    private static final String WEEK = "/web/activity/custom/deposit/raffle";

    @Test
    void customersReadPopupsThatAManagerKeeps() throws Exception {
        jdbc.update("DELETE FROM web_activity_custom_deposit_raffle_popup");
        // An empty table gives no data field at all rather than an empty list.
        post(POPUP + "/custom/list", "{}").andExpect(jsonPath("$.data").doesNotExist());
        for (int i = 1; i <= 3; i++) {
            // Adds rows with accounts 101 to 103, amounts 10 to 30 and names n1 to n3.
            post(POPUP + "/manager/add", "{\"account\":\"10" + i + "\",\"amount\":" + i + "0,\"name\":\"n" + i + "\"}")
                    .andExpect(jsonPath("$.code").value(200));
        }
        Long id = jdbc.queryForObject("SELECT MIN(id) FROM web_activity_custom_deposit_raffle_popup", Long.class);
        // Newest first: a two-row page starts with account 103.
        post(POPUP + "/custom/list", "{\"page\":{\"current\":1,\"row\":2}}")
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].account").value("103"));
        // The newsletter list ignores the page size and returns all three rows.
        post(POPUP + "/custom/newsletter/list", "{\"page\":{\"current\":1,\"row\":2}}").andExpect(jsonPath("$.data", hasSize(3)));
        // The update sends no name, and the single read afterwards shows the name gone.
        post(POPUP + "/manager/update", "{\"id\":" + id + ",\"account\":\"999\",\"amount\":5}").andExpect(jsonPath("$.code").value(200));
        post(POPUP + "/custom/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.account").value("999"))
                .andExpect(jsonPath("$.data.name").doesNotExist());
        // Page two of two-row pages holds the oldest row, the updated one, now with amount 5.
        post(POPUP + "/manager/search/list", "{\"page\":{\"current\":2,\"row\":2}}")
                .andExpect(jsonPath("$.pager.total").value(3))
                .andExpect(jsonPath("$.data[0].amount").value(5));
        post(POPUP + "/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        post(POPUP + "/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void customersReadTheRunningWeeklyPagesThatAManagerKeeps() throws Exception {
        jdbc.update("DELETE FROM web_activity_custom_deposit_raffle_week");
        // Shared suffix for pages whose window runs from 2020 to 2099.
        String running = ",\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\"}";
        post(WEEK + "/manager/add", "{\"title\":\"shown\",\"valid\":1" + running).andExpect(jsonPath("$.code").value(200));
        // "hidden" leaves valid out and "ended" stopped in 2021, so the customer list shows
        // neither.
        post(WEEK + "/manager/add", "{\"title\":\"hidden\"" + running).andExpect(jsonPath("$.code").value(200));
        post(WEEK + "/manager/add", "{\"title\":\"ended\",\"valid\":1,\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2021-01-01 00:00:00\"}")
                .andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT id FROM web_activity_custom_deposit_raffle_week WHERE title = 'hidden'", Long.class);

        post(WEEK + "/custom/list", "{}").andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].title").value("shown"));
        // Once made valid, "hidden" joins the customer lists: the newsletter list returns both
        // running pages even with one row per page.
        post(WEEK + "/manager/update", "{\"id\":" + id + ",\"title\":\"now shown\",\"valid\":1" + running).andExpect(jsonPath("$.code").value(200));
        post(WEEK + "/custom/newsletter/list", "{\"page\":{\"current\":1,\"row\":1}}").andExpect(jsonPath("$.data", hasSize(2)));
        post(WEEK + "/custom/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.title").value("now shown"));
        // The manager list counts all three, whether valid or not, running or ended.
        post(WEEK + "/manager/search/list", "{}").andExpect(jsonPath("$.pager.total").value(3));
        post(WEEK + "/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.data.valid").value(1));

        post(WEEK + "/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_custom_deposit_raffle_week", Integer.class)).isEqualTo(2);
        // A deleted page reads as activity_not_exist_error to customers.
        post(WEEK + "/custom/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));
        // Weekly uploads go under their own path prefix, and a request with no file gives
        // file_empty_error.
        mvc.perform(multipart(WEEK + "/manager/upload").file(new MockMultipartFile("file", "w.png", "image/png", new byte[]{1})))
                .andExpect(jsonPath("$.data", startsWith("/web/activity/custom/deposit/raffle/")));
        mvc.perform(multipart(WEEK + "/manager/upload")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }
}
