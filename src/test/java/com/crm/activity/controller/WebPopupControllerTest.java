/*
 * Tests the popup endpoints. Managers add, update, page, delete and upload popups, while the
 * customer list shows only popups that are valid, in the default language and inside their start
 * and end window. The web_popup table is emptied before each test, and each new id is read back as
 * MAX(id) since the add reply carries none.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebPopupControllerTest extends ActivityTestSupport {

    /**
     * Emptying the table keeps the list sizes and pager totals asserted below exact.
     */
    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_popup");
    }

    /**
     * valid is written with %d, so it is always a JSON number; start and end are quoted strings in
     * the same format as the seed times.
     */
    private Long addPopup(String title, String lang, int valid, String start, String end) throws Exception {
        post("/web/popup/manager/add", String.format(
                "{\"title\":\"%s\",\"content\":\"c\",\"lang\":\"%s\",\"valid\":%d,\"startTime\":\"%s\",\"endTime\":\"%s\"}",
                title, lang, valid, start, end))
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_popup", Long.class);
    }

    @Test
    void customerReadsTheValidPopupsOfALanguage() throws Exception {
        // Each of the other three popups breaks exactly one condition: hidden has valid 0, ended
        // closed in 2021, and english uses lang en.
        Long shown = addPopup("open", "cn", 1, "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        addPopup("hidden", "cn", 0, "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        addPopup("ended", "cn", 1, "2020-01-01 00:00:00", "2021-01-01 00:00:00");
        addPopup("english", "en", 1, "2020-01-01 00:00:00", "2099-01-01 00:00:00");

        // An empty body yields only "open", so the customer list defaults to cn and checks valid
        // and the time window against the present.
        post("/web/popup/custom/list", "{}")
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].title").value("open"));
        post("/web/popup/custom/single", "{\"id\":" + shown + "}")
                .andExpect(jsonPath("$.data.title").value("open"));
    }

    @Test
    void managerKeepsPopups() throws Exception {
        Long id = addPopup("first", "cn", 1, "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        // The update omits valid, and the read afterwards shows 0: absent fields are written, not
        // kept.
        post("/web/popup/manager/update", "{\"id\":" + id + ",\"title\":\"second\",\"lang\":\"en\"}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/popup/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.valid").value(0));

        post("/web/popup/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_popup", Integer.class)).isZero();
    }

    @Test
    void managerListIsPaged() throws Exception {
        for (int i = 0; i < 3; i++) {
            addPopup("p" + i, "cn", 1, "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        }
        // Three rows at two per page give pages 2. Page 2 holds one row, p0, the first added, so
        // the list runs latest added first.
        post("/web/popup/manager/search/list", "{\"page\":{\"current\":2,\"row\":2}}")
                .andExpect(jsonPath("$.pager.total").value(3))
                .andExpect(jsonPath("$.pager.pages").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].title").value("p0"));
    }

    @Test
    void unknownPopupIsNotFound() throws Exception {
        // An unknown id gives info_not_found for both read and update.
        post("/web/popup/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/popup/manager/update", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerUploadsAPopupFile() throws Exception {
        // A successful upload returns a path under /web/popup/; a request with no file part gets
        // file_empty_error instead.
        mvc.perform(multipart("/web/popup/manager/upload")
                        .file(new MockMultipartFile("file", "banner.png", "image/png", new byte[]{1, 2, 3})))
                .andExpect(jsonPath("$.msg").value("upload_success"))
                .andExpect(jsonPath("$.data", startsWith("/web/popup/")));
        mvc.perform(multipart("/web/popup/manager/upload")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }
}
