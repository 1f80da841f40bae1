/*
 * Runs the email-to-countries mapping through its manager endpoints. Add refuses an email that
 * already has a row, and update refuses to move a row onto another row's email but accepts a row
 * keeping its own. An update replaces the row's country list. The test empties
 * web_activity_country first, so that two rows exist and one is left after a delete.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebActivityCountryControllerTest extends ActivityTestSupport {

    @Test
    void managerKeepsTheCountriesOfAnEmail() throws Exception {
        jdbc.update("DELETE FROM web_activity_country");
        post("/web/activity/country/manager/add", "{\"email\":\"a@x.com\",\"country\":[\"CN\",\"GB\"]}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/activity/country/manager/add", "{\"email\":\"a@x.com\",\"country\":[\"US\"]}")
                .andExpect(jsonPath("$.msg").value("邮箱已设置"));
        post("/web/activity/country/manager/add", "{\"email\":\"b@x.com\",\"country\":[\"US\"]}")
                .andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT id FROM web_activity_country WHERE email = 'a@x.com'", Long.class);

        post("/web/activity/country/manager/update", "{\"id\":" + id + ",\"email\":\"b@x.com\",\"country\":[\"US\"]}")
                .andExpect(jsonPath("$.msg").value("邮箱已设置"));
        post("/web/activity/country/manager/update", "{\"id\":" + id + ",\"email\":\"a@x.com\",\"country\":[\"JP\"]}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/activity/country/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.country[0]").value("JP"));
        // The total counts both rows while a one-row page returns one.
        post("/web/activity/country/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)));

        post("/web/activity/country/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_country", Integer.class)).isEqualTo(1);
        post("/web/activity/country/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
