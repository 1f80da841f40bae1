/*
 * Tests the ebook endpoints for customers and managers, starting each test from an empty table.
 * Customers see only ebooks marked valid, in the requested language, with cn when none is given.
 * Managers can filter by date, page, update, read and delete them.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebEbookControllerTest extends ActivityTestSupport {

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_ebook");
    }

    private Long addEbook(String title, String lang, Integer valid, String time) throws Exception {
        // A null valid is formatted with %s as the bare JSON null, so the ebook is added without a
        // valid flag. The new id is read back via MAX(id).
        post("/web/ebook/manager/add", String.format(
                "{\"title\":\"%s\",\"link\":\"/b.pdf\",\"lang\":\"%s\",\"valid\":%s,\"time\":\"%s\"}", title, lang, valid, time))
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_ebook", Long.class);
    }

    @Test
    void customerReadsTheValidEbooksOfALanguage() throws Exception {
        Long shown = addEbook("shown", "cn", 1, "2021-01-01 00:00:00");
        addEbook("hidden", "cn", null, "2021-01-01 00:00:00");
        addEbook("english", "en", 1, "2021-01-01 00:00:00");

        // The empty request returns only "shown": "hidden" has no valid flag and "english" is
        // another language, so the default language is cn.
        post("/web/ebook/custom/list", "{}").andExpect(jsonPath("$.data[*].title", contains("shown")));
        post("/web/ebook/custom/list", "{\"lang\":\"en\"}").andExpect(jsonPath("$.data[*].title", contains("english")));
        post("/web/ebook/custom/single", "{\"id\":" + shown + "}").andExpect(jsonPath("$.data.link").value("/b.pdf"));
    }

    @Test
    void managerKeepsEbooks() throws Exception {
        Long id = addEbook("first", "cn", 1, "2021-03-10 12:00:00");
        addEbook("older", "cn", 1, "2021-03-01 00:00:00");

        // Start and end are both midnight of 10 March yet match the 12:00 record, so the end date
        // covers the whole day, and "older" (1 March) is excluded.
        post("/web/ebook/manager/search/list", "{\"startDate\":\"2021-03-10 00:00:00\",\"endDate\":\"2021-03-10 00:00:00\"}")
                .andExpect(jsonPath("$.data[*].title", contains("first")));
        // A page far beyond the data still answers 200 with the full total of 2.
        post("/web/ebook/manager/search/list", "{\"page\":{\"current\":9,\"row\":10}}")
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.pager.total").value(2));
        // Only the title is sent, and valid reads 0 afterwards although it was 1, so fields left
        // out of the update come back as 0.
        post("/web/ebook/manager/update", "{\"id\":" + id + ",\"title\":\"second\"}").andExpect(jsonPath("$.code").value(200));
        post("/web/ebook/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.valid").value(0));
        // Unknown ids give different messages: info_not_found from update,
        // activity_not_exist_error from single.
        post("/web/ebook/manager/update", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/ebook/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));

        post("/web/ebook/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForList("SELECT title FROM web_ebook", String.class)).containsExactly("older");
    }
}
