/*
 * Tests the information endpoints for customers, managers and back-office users. Before each test
 * it empties the information, tag and read-state tables and logs in MANAGER with ibInfo id 7.
 * Calls that pass MANAGER act as that login, whose id 7 appears as add_user on tags and as user_id
 * in read records. Customers see only valid, already-published items in their language (cn by
 * default): type 1 through the list endpoint, type 2 through the newsletter one.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebInformationControllerTest extends ActivityTestSupport {

    /**
     * Login key passed to writing calls and to back-office reads, so they act as the user with id
     * 7.
     */
    private static final String MANAGER = "info-manager";

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_information");
        jdbc.update("DELETE FROM web_information_tag");
        jdbc.update("DELETE FROM user_information");
        login(MANAGER, "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
    }

    /**
     * tags is a comma-separated list of tag objects or empty, and a null valid is written as the
     * JSON null.
     */
    private Long addInformation(String title, int type, String lang, Integer valid, String time, String tags) throws Exception {
        post("/web/information/manager/add", String.format(
                "{\"title\":\"%s\",\"content\":\"c\",\"type\":%d,\"lang\":\"%s\",\"valid\":%s,\"time\":\"%s\",\"tags\":[%s]}",
                title, type, lang, valid, time, tags), MANAGER)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_information", Long.class);
    }

    @Test
    void customerReadsPublishedNewsAndArticles() throws Exception {
        Long news = addInformation("news", 1, "cn", 1, "2020-01-01 00:00:00", "{\"tag\":1},{\"tag\":2}");
        addInformation("article", 2, "cn", 1, "2020-01-01 00:00:00", "");
        addInformation("hidden", 1, "cn", 0, "2020-01-01 00:00:00", "");
        addInformation("future", 1, "cn", 1, "2099-01-01 00:00:00", "");
        addInformation("english", 1, "en", 1, "2020-01-01 00:00:00", "");

        // Only "news" qualifies: "article" is type 2, "hidden" has valid 0, "future" is dated
        // 2099, and "english" is another language.
        post("/web/information/custom/list", "{}")
                .andExpect(jsonPath("$.data[*].title", contains("news")))
                .andExpect(jsonPath("$.data[0].tags[*].tag", containsInAnyOrder(1, 2)));
        post("/web/information/custom/newsletter/list", "{}").andExpect(jsonPath("$.data[*].title", contains("article")));
        post("/web/information/custom/list", "{\"lang\":\"en\"}").andExpect(jsonPath("$.data[*].title", contains("english")));
        post("/web/information/custom/single", "{\"id\":" + news + "}")
                .andExpect(jsonPath("$.data.title").value("news"))
                .andExpect(jsonPath("$.data.tags", hasSize(2)));
    }

    @Test
    void managerKeepsInformationWithItsTags() throws Exception {
        Long id = addInformation("first", 1, "cn", null, "2021-03-10 12:00:00", "{\"tag\":1},{\"tag\":2}");
        addInformation("pinned", 1, "cn", 1, "2021-03-01 00:00:00", "");
        // Topping is set directly, and the one-row page below shows the older pinned item first,
        // so pinned items sort ahead of newer ones.
        jdbc.update("UPDATE web_information SET topping = 1 WHERE title = 'pinned'");
        // The tag's add_user is 7, taken from the MANAGER login rather than from the request body.
        assertThat(jdbc.queryForObject("SELECT add_user FROM web_information_tag LIMIT 1", Long.class)).isEqualTo(7L);

        // "first" was added with a null valid and no topping, and both read back as 0.
        post("/web/information/manager/search/list", "{\"startDate\":\"2021-03-10 00:00:00\",\"endDate\":\"2021-03-10 00:00:00\"}")
                .andExpect(jsonPath("$.data[*].title", contains("first")))
                .andExpect(jsonPath("$.data[0].valid").value(0))
                .andExpect(jsonPath("$.data[0].topping").value(0));
        post("/web/information/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].title", contains("pinned")));

        // The update replaces the tag set, so only tag 3 remains afterwards.
        post("/web/information/manager/update", "{\"id\":" + id + ",\"title\":\"second\",\"valid\":1,\"tags\":[{\"tag\":3}]}", MANAGER)
                .andExpect(jsonPath("$.code").value(200));
        post("/web/information/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.tags[*].tag", contains(3)));
        // Unknown ids give info_not_found from update and activity_not_exist_error from single.
        post("/web/information/manager/update", "{\"id\":-1,\"tags\":[]}", MANAGER).andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/information/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));

        post("/web/information/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        // Deleting "first" removes its tags as well, since "pinned" never had any, and leaves one
        // information row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_information_tag", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_information", Integer.class)).isOne();
    }

    @Test
    void managerUploadsAFileForInformation() throws Exception {
        // A stored upload returns a path under /web/information/, while a request with no file
        // part answers file_empty_error.
        mvc.perform(multipart("/web/information/manager/upload")
                        .file(new MockMultipartFile("file", "a.png", "image/png", new byte[]{1})))
                .andExpect(jsonPath("$.data", startsWith("/web/information/")));
        mvc.perform(multipart("/web/information/manager/upload")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }

    @Test
    void backOfficeUserReadsAnnouncementsAndTheirReadState() throws Exception {
        Long first = addInformation("first", 1, "cn", 1, "2021-01-01 00:00:00", "{\"tag\":4}");
        addInformation("second", 2, "cn", 1, "2021-02-01 00:00:00", "");
        addInformation("english", 1, "en", 1, "2021-03-01 00:00:00", "");
        addInformation("draft", 1, "cn", 0, "2021-04-01 00:00:00", "");
        // A second login with id 8 gives a user whose read state is separate from MANAGER's.
        login("info-other", "{\"ibInfo\":{\"id\":8}}");

        post("/user/information/manager/search/single", "{\"webInformationId\":" + first + "}", MANAGER)
                .andExpect(jsonPath("$.data.title").value("first"));
        post("/user/information/manager/search/single", "{\"webInformationId\":" + first + "}", MANAGER);
        // Reading an item marks it read for the caller once, so the repeated read adds no second
        // row.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user_information", Integer.class)).isOne();

        // The cn list is newest first and leaves out "draft" (valid 0). "first" is read and
        // carries tag 4, while "second" has no tags and shows them as null rather than an empty
        // list.
        post("/user/information/manager/search/list", "{\"lang\":\"cn\"}", MANAGER)
                .andExpect(jsonPath("$.data[*].title", contains("second", "first")))
                .andExpect(jsonPath("$.data[*].read", contains(0, 1)))
                .andExpect(jsonPath("$.data[1].tags[0].tag").value(4))
                .andExpect(jsonPath("$.data[0].tags").value(nullValue()));
        // With no lang, the back-office list returns all three valid items, english included, and
        // none is read for user 8.
        post("/user/information/manager/search/list", "{}", "info-other").andExpect(jsonPath("$.data[*].read", contains(0, 0, 0)));

        // Marking all cn items read adds a row only for "second", because "first" already has one;
        // "english" stays unread, leaving user 7 with 2 rows.
        post("/user/information/manager/all/read", "{\"lang\":\"cn\"}", MANAGER).andExpect(jsonPath("$.code").value(200));
        post("/user/information/manager/search/list", "{}", MANAGER).andExpect(jsonPath("$.data[*].read", contains(0, 1, 1)));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user_information WHERE user_id = 7", Integer.class)).isEqualTo(2);
    }
}
