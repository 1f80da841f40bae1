/*
 * Drives the OC area manager endpoints over HTTP and checks the stored rows directly with JDBC.
 * The one scenario adds two area records, then updates, reads and pages through them. It then
 * deletes one and expects both read and update of that id to answer info_not_found.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebActivityOcAreaControllerTest extends ActivityTestSupport {

    @BeforeEach
    void clean() {
        // Emptying the table before each run lets the MIN(id) query below find the first record
        // added here.
        jdbc.update("DELETE FROM web_activity_oc_area");
    }

    @Test
    void managerKeepsAreas() throws Exception {
        post("/web/oc/area/manager/add", "{\"country\":[\"CN\",\"TW\"]}").andExpect(jsonPath("$.code").value(200));
        post("/web/oc/area/manager/add", "{\"country\":[\"TH\"]}");
        // Ids rise with each insert, so MIN(id) is the CN,TW record, and the country array is
        // stored as one comma-joined string.
        Long id = jdbc.queryForObject("SELECT MIN(id) FROM web_activity_oc_area", Long.class);
        assertThat(jdbc.queryForObject("SELECT country FROM web_activity_oc_area WHERE id = ?", String.class, id)).isEqualTo("CN,TW");

        post("/web/oc/area/manager/update", "{\"id\":" + id + ",\"country\":[\"CN\",\"HK\"]}").andExpect(jsonPath("$.code").value(200));
        post("/web/oc/area/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.country", contains("CN", "HK")));
        // With one row per page and two records, page 2 returns the first-added record, so the
        // list puts it after the TH record.
        post("/web/oc/area/manager/search/list", "{\"page\":{\"current\":2,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].id").value(id));
        // The endpoint returns both records although the request asks for one row, so it does not
        // apply the page size.
        post("/web/oc/area/manager/all/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.data", hasSize(2)));

        post("/web/oc/area/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        // After the delete, single read and update of the same id both report info_not_found.
        post("/web/oc/area/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/oc/area/manager/update", "{\"id\":" + id + ",\"country\":[\"CN\"]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
