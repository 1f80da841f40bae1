/*
 * Tests the exceptional-manager endpoints under /custom/activity/exceptional/manager against a
 * database that is reset before each test. The tests seed customer 11 with login 5001, whose
 * close_functions starts as "1". They then post add, search, update and close requests and check
 * both the JSON replies and that login's close_functions column. Adding a row merges its functions
 * into the login, and closing with restore strips them out again.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityExceptionalManageControllerTest extends ActivityTestSupport {

    private static final String URL = "/custom/activity/exceptional/manager";

    @BeforeEach
    void data() {
        // Rows are wiped and reseeded so each test starts with one customer and one login; the
        // later `SELECT id` lookups rely on the manager table then holding a single row.
        jdbc.update("DELETE FROM custom_activity_exceptional_manager");
        jdbc.update("DELETE FROM custom_info");
        jdbc.update("DELETE FROM custom_login");
        jdbc.update("INSERT INTO custom_info (id, agent_id, c_id, country, country_name, first_name, last_name) VALUES (11, 21, 7011, 'MY', '马来西亚', 'Amy', 'Lee')");
        jdbc.update("INSERT INTO custom_login (login, custom_id, platform, close_functions) VALUES (5001, 11, 'MT5', '1')");
    }

    private String closedFunctions() {
        return jdbc.queryForObject("SELECT close_functions FROM custom_login WHERE login = 5001", String.class);
    }

    @Test
    void managerKeepsAnExceptionalLoginAndTheTerminalSeesItWhileOpen() throws Exception {
        post(URL + "/add", "{\"login\":5001,\"closeFunctions\":\"2,3\"}").andExpect(jsonPath("$.code").value(200));
        // Adding 2,3 to a login already closed on 1 leaves the union 1,2,3.
        assertThat(closedFunctions()).isEqualTo("1,2,3");
        Long id = jdbc.queryForObject("SELECT id FROM custom_activity_exceptional_manager", Long.class);

        post(URL + "/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.customId").value(11))
                .andExpect(jsonPath("$.data.name").value("Amy Lee"))
                .andExpect(jsonPath("$.data.countryName").value("马来西亚"))
                .andExpect(jsonPath("$.data.activityStatus").value(1));
        post(URL + "/search/list", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].closeFunctions").value("2,3"));
        // The pay list still returns the one row at page 9 with one row per page, so paging is not
        // applied there; an unknown login yields null data, not an empty list.
        post(URL + "/pay/search/list", "{\"login\":5001,\"page\":{\"current\":9,\"row\":1}}").andExpect(jsonPath("$.data", hasSize(1)));
        post(URL + "/pay/search/list", "{\"login\":5002}").andExpect(jsonPath("$.data", nullValue()));

        // An update while the row is open leaves the login's functions as they are; only close
        // acts on restore.
        post(URL + "/update", "{\"id\":" + id + ",\"restore\":1}").andExpect(jsonPath("$.code").value(200));
        assertThat(closedFunctions()).isEqualTo("1,2,3");
        post(URL + "/close", "{\"id\":" + id + ",\"restore\":1}").andExpect(jsonPath("$.code").value(200));
        // Closing with restore 1 takes back the row's 2,3 and keeps the login's own 1.
        assertThat(closedFunctions()).isEqualTo("1");
        post(URL + "/pay/search/list", "{\"login\":5001}").andExpect(jsonPath("$.data", nullValue()));
        // A closed row is listed under activityStatus 2 and keeps its restore flag, and it can no
        // longer be updated.
        post(URL + "/search/list", "{\"activityStatus\":2}").andExpect(jsonPath("$.data[0].restore").value(1));
        post(URL + "/update", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("not_permit"));
    }

    @Test
    void closingWithoutRestoreKeepsTheFunctionsClosed() throws Exception {
        post(URL + "/add", "{\"login\":5001,\"closeFunctions\":\"4\"}");
        Long id = jdbc.queryForObject("SELECT id FROM custom_activity_exceptional_manager", Long.class);
        post(URL + "/close", "{\"id\":" + id + "}").andExpect(jsonPath("$.code").value(200));
        // Without restore, the added 4 stays merged after the close.
        assertThat(closedFunctions()).isEqualTo("1,4");
    }

    @Test
    void unknownLoginsAndRowsAreRefused() throws Exception {
        post(URL + "/add", "{\"login\":5009}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));
        post(URL + "/close", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_exceptional_manager", Integer.class)).isZero();
    }
}
