/*
 * Drives the live-broadcast and instructor manager endpoints through the inherited post and mvc
 * helpers. It checks each result twice: in the JSON reply and directly in the tables through jdbc.
 * Both tables are emptied before every test. Add replies carry no id, so ids are read back with
 * MAX(id) or a title lookup after each add.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebLiveControllerTest extends ActivityTestSupport {

    /**
     * Runs before each test so that orderings, pager totals and MAX(id) lookups see only the rows
     * the current test adds.
     */
    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_live_information");
        jdbc.update("DELETE FROM web_live_instructor");
    }

    /**
     * The add reply holds no id, so the newest row's MAX(id) is taken as this instructor's id;
     * that holds only because the test adds rows one at a time.
     */
    private Long addInstructor(String name) throws Exception {
        post("/web/live/instructor/manager/add", "{\"name\":\"" + name + "\",\"introduction\":\"i\"}").andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_live_instructor", Long.class);
    }

    @Test
    void managerKeepsLiveBroadcasts() throws Exception {
        Long amy = addInstructor("Amy");
        // Gold is linked to Amy and sent without valid; Oil, next, has valid 1 and the later start
        // time.
        post("/web/live/manager/add", "{\"title\":\"Gold\",\"instructorId\":" + amy + ",\"startTime\":\"2021-01-01 10:00:00\"}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/live/manager/add", "{\"title\":\"Oil\",\"valid\":1,\"startTime\":\"2021-01-02 10:00:00\"}");
        Long gold = jdbc.queryForObject("SELECT id FROM web_live_information WHERE title = 'Gold'", Long.class);

        // Oil, the later broadcast, comes first. Gold shows its instructor id resolved to the name
        // Amy, and a valid of 0 even though it was added without one.
        post("/web/live/manager/search/list", "{}")
                .andExpect(jsonPath("$.data[*].title", contains("Oil", "Gold")))
                .andExpect(jsonPath("$.data[1].instructorName").value("Amy"))
                .andExpect(jsonPath("$.data[1].valid").value(0));
        // With valid=1 and a five-row page only Oil remains, and pager.total counts the filtered
        // rows (1), not the whole table.
        post("/web/live/manager/search/list", "{\"valid\":1,\"page\":{\"current\":1,\"row\":5}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[*].title", contains("Oil")));

        // The update sends no instructorId, and the single read afterwards shows it null: absent
        // fields are written as null rather than kept.
        post("/web/live/manager/update", "{\"id\":" + gold + ",\"title\":\"Silver\",\"valid\":1}").andExpect(jsonPath("$.code").value(200));
        post("/web/live/manager/search/single", "{\"id\":" + gold + "}")
                .andExpect(jsonPath("$.data.title").value("Silver"))
                .andExpect(jsonPath("$.data.instructorId").value(nullValue()));
        // For the same unknown id -1, update answers info_not_found while the single read answers
        // system_error.
        post("/web/live/manager/update", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/live/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("system_error"));

        post("/web/live/manager/delete", "{\"ids\":[" + gold + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForList("SELECT title FROM web_live_information", String.class)).containsExactly("Oil");

        // The upload reply is a path under /web/liveInformation/ rather than the file name sent.
        mvc.perform(multipart("/web/live/manager/upload").file(new MockMultipartFile("file", "a.png", "image/png", new byte[]{1})))
                .andExpect(jsonPath("$.data", startsWith("/web/liveInformation/")));
    }

    @Test
    void managerKeepsInstructors() throws Exception {
        Long amy = addInstructor("Amy");
        addInstructor("Ben");
        addInstructor("Bea");

        // The name "B" matches Ben and Bea, so total is 2; with one row per page, page 2 holds
        // Ben, the earlier of the two in the order all/list shows.
        post("/web/live/instructor/manager/search/list", "{\"name\":\"B\",\"page\":{\"current\":2,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].name", contains("Ben")));
        // all/list ignores the one-row page and returns all three instructors, latest added first.
        post("/web/live/instructor/manager/all/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.data[*].name", contains("Bea", "Ben", "Amy")));

        // Only the name is sent, so the single read that follows finds introduction cleared to
        // null.
        post("/web/live/instructor/manager/update", "{\"id\":" + amy + ",\"name\":\"Ada\"}").andExpect(jsonPath("$.code").value(200));
        post("/web/live/instructor/manager/search/single", "{\"id\":" + amy + "}")
                .andExpect(jsonPath("$.data.name").value("Ada"))
                .andExpect(jsonPath("$.data.introduction").value(nullValue()));
        post("/web/live/instructor/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("system_error"));

        // Deleting by id removes Amy (renamed Ada) and leaves the other two in whatever order the
        // table returns.
        post("/web/live/instructor/manager/delete", "{\"ids\":[" + amy + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForList("SELECT name FROM web_live_instructor", String.class)).containsExactlyInAnyOrder("Ben", "Bea");
    }
}
