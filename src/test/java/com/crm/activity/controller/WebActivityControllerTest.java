/*
 * Exercises the web activity endpoints through MockMvc. Managers add, update, list and delete
 * activities together with their tag, login type, group type and close-function child rows.
 * Customers list the activities for their country, and both managers and IBs pick one from a
 * dropdown. Before each test, clean() empties the five tables and logs in a manager with IB id 7;
 * add() posts an activity under that login and returns its id.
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

class WebActivityControllerTest extends ActivityTestSupport {

    private String manager;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"web_activity", "web_activity_tag", "web_activity_login_type",
                "web_activity_group_type", "web_activity_close_function"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // The manager's ibInfo id, 7, later shows up as modify_user on the child rows.
        manager = login("manager", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
    }

    /**
     * Posts a complete activity in language cn, with one child row of each kind and
     * groupTypeActivity 41. It takes the highest id as the new one, which holds only because
     * clean() empties the table and rows are added one at a time.
     */
    private Long add(String title, int valid, String country) throws Exception {
        post("/web/activity/manager/add", "{\"title\":\"" + title + "\",\"lang\":\"cn\",\"valid\":" + valid
                + ",\"countrys\":[\"" + country + "\"],\"groupTypeActivity\":41,\"fundType\":2,"
                + "\"tags\":[{\"tag\":1}],\"loginTypes\":[{\"loginType\":2}],\"groupTypes\":[{\"groupType\":3}],"
                + "\"closeFunctions\":[{\"closeFunction\":\"6\"}]}", manager)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_activity", Long.class);
    }

    @Test
    void customerBrowsesTheValidActivitiesOfTheirCountry() throws Exception {
        // Of three activities, only the one that is valid and set for CN reaches a CN customer:
        // "elsewhere" is for GB, and "hidden" has valid 0.
        Long shown = add("open", 1, "CN");
        add("elsewhere", 1, "GB");
        add("hidden", 0, "CN");
        String customer = login("customer", "{\"customInfo\":{\"id\":1,\"country\":\"CN\"}}");

        post("/web/activity/custom/list", "{}", customer)
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].title").value("open"))
                .andExpect(jsonPath("$.data[0].countrys[0]").value("CN"))
                .andExpect(jsonPath("$.data[0].tags[0].tag").value(1))
                .andExpect(jsonPath("$.data[0].loginTypes[0].loginType").value(2))
                .andExpect(jsonPath("$.data[0].groupTypes[0].groupType").value(3))
                .andExpect(jsonPath("$.data[0].closeFunctions[0].closeFunction").value("6"))
                .andExpect(jsonPath("$.data[0].creditLoss").value(0));
        // Filtering on tag 2 finds nothing, since the only shown activity has tag 1.
        post("/web/activity/custom/list", "{\"tag\":2}", customer).andExpect(jsonPath("$.pager.total").value(0));
        post("/web/activity/custom/single", "{\"id\":" + shown + "}")
                .andExpect(jsonPath("$.data.title").value("open"))
                .andExpect(jsonPath("$.data.groupTypes[0].groupType").value(3));
    }

    @Test
    void managerKeepsAnActivityAndItsChildLists() throws Exception {
        Long id = add("first", 1, "CN");
        Long tagId = jdbc.queryForObject("SELECT id FROM web_activity_tag", Long.class);
        // Updates the tag row by its id, replaces the login types with two, and sends an empty
        // group type list.
        post("/web/activity/manager/update", "{\"id\":" + id + ",\"title\":\"second\",\"countrys\":[\"CN\",\"GB\"],"
                + "\"tags\":[{\"id\":" + tagId + ",\"tag\":5}],\"loginTypes\":[{\"loginType\":7},{\"loginType\":8}],"
                + "\"groupTypes\":[],\"closeFunctions\":[{\"closeFunction\":\"6\"}]}", manager)
                .andExpect(jsonPath("$.code").value(200));
        // valid was left out of the update and now reads 0 where add set 1; the empty group type
        // list leaves no groupTypes field.
        post("/web/activity/manager/search/single", "{\"id\":" + id + "}", manager)
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.valid").value(0))
                .andExpect(jsonPath("$.data.countrys", hasSize(2)))
                .andExpect(jsonPath("$.data.tags[0].id").value(tagId))
                .andExpect(jsonPath("$.data.tags[0].tag").value(5))
                .andExpect(jsonPath("$.data.loginTypes", hasSize(2)))
                .andExpect(jsonPath("$.data.groupTypes").doesNotExist());
        assertThat(jdbc.queryForObject("SELECT modify_user FROM web_activity_tag", Long.class)).isEqualTo(7L);

        add("third", 1, "CN");
        // With the newest first and one row per page, page two holds "second", behind "third".
        post("/web/activity/manager/search/list", "{\"page\":{\"current\":2,\"row\":1}}", manager)
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].title").value("second"));

        post("/web/activity/manager/delete", "{\"ids\":[" + id + "]}", manager).andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity", Integer.class)).isEqualTo(1);
        // Deleting the activity also deletes its tag rows.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_tag WHERE activity_id = " + id, Integer.class)).isZero();
        post("/web/activity/manager/search/single", "{\"id\":" + id + "}", manager)
                .andExpect(jsonPath("$.msg").value("activity_not_exist_error"));
        // A missing id gives activity_not_exist_error when read but info_not_found when updated.
        post("/web/activity/manager/update", "{\"id\":" + id + ",\"tags\":[],\"loginTypes\":[]}", manager)
                .andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerAndIbPickAnActivityOfALanguage() throws Exception {
        add("open", 1, "CN");
        // Both dropdowns list each activity under its groupTypeActivity, 41, with its title as the
        // name.
        for (String url : new String[]{"/web/activity/manager/dropdown", "/web/activity/ib/dropdown"}) {
            post(url, "{}").andExpect(jsonPath("$.data", hasSize(1)))
                    .andExpect(jsonPath("$.data[0].id").value(41))
                    .andExpect(jsonPath("$.data[0].name").value("open"));
        }
        // Asking for en finds nothing, since add() writes cn.
        post("/web/activity/manager/dropdown", "{\"lang\":\"en\"}").andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void managerUploadsAnActivityFile() throws Exception {
        // An upload returns a path under /web/activity/, and a request without a file is refused
        // with file_empty_error.
        mvc.perform(multipart("/web/activity/manager/upload")
                        .file(new MockMultipartFile("file", "a.png", "image/png", new byte[]{1})))
                .andExpect(jsonPath("$.data", startsWith("/web/activity/")));
        mvc.perform(multipart("/web/activity/manager/upload")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }
}
