/*
 * Tests the video endpoints. Managers add and update videos together with their tag rows, search
 * by date, delete and upload images and videos. The customer list shows only videos that are
 * valid, in the default language and timed in the past, each with its tags. Before each test both
 * tables are emptied and a market login for user 7 is registered, and add and update send that
 * token.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebVideoControllerTest extends ActivityTestSupport {

    /**
     * Token of the market login for user 7; tag rows written through it get add_user 7.
     */
    private static final String MANAGER = "video-manager";

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_video");
        jdbc.update("DELETE FROM web_video_tag");
        login(MANAGER, "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
    }

    /**
     * valid goes in with %s, so a null becomes JSON null. tags is pasted raw inside the brackets,
     * so an empty string sends an empty array.
     */
    private Long addVideo(String title, String lang, Integer valid, String time, String tags) throws Exception {
        post("/web/video/manager/add", String.format(
                "{\"title\":\"%s\",\"link\":\"/v.mp4\",\"lang\":\"%s\",\"valid\":%s,\"time\":\"%s\",\"tags\":[%s]}",
                title, lang, valid, time, tags), MANAGER)
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_video", Long.class);
    }

    @Test
    void customerReadsPublishedVideosWithTheirTags() throws Exception {
        // Each of the last three videos breaks one condition: hidden has a null valid, future is
        // timed in 2099, and english uses lang en.
        Long shown = addVideo("shown", "cn", 1, "2021-01-01 00:00:00", "{\"tag\":1},{\"tag\":2}");
        addVideo("tagged", "cn", 1, "2020-01-01 00:00:00", "{\"tag\":3}");
        addVideo("hidden", "cn", null, "2021-01-01 00:00:00", "");
        addVideo("future", "cn", 1, "2099-01-01 00:00:00", "");
        addVideo("english", "en", 1, "2021-01-01 00:00:00", "");

        // shown (2021) comes before tagged (2020) even though it was added first, so the list is
        // ordered by time, latest first, not by id.
        post("/web/video/custom/list", "{}")
                .andExpect(jsonPath("$.data[*].title", contains("shown", "tagged")))
                .andExpect(jsonPath("$.data[0].tags[*].tag", containsInAnyOrder(1, 2)))
                .andExpect(jsonPath("$.data[1].tags[*].tag", contains(3)));
        post("/web/video/custom/single", "{\"id\":" + shown + "}").andExpect(jsonPath("$.data.tags[*].tag", containsInAnyOrder(1, 2)));
    }

    @Test
    void managerKeepsVideosWithTheirTags() throws Exception {
        Long id = addVideo("first", "cn", 1, "2021-03-10 12:00:00", "{\"tag\":1}");
        addVideo("older", "cn", 1, "2021-03-01 00:00:00", "{\"tag\":2}");
        // The tag rows record the logged-in user 7 as add_user, though the request body never
        // names a user.
        assertThat(jdbc.queryForObject("SELECT add_user FROM web_video_tag LIMIT 1", Long.class)).isEqualTo(7L);

        // startDate and endDate fall on the same midnight, yet the noon video matches, so the end
        // date covers its whole day; older, on 03-01, is left out.
        post("/web/video/manager/search/list", "{\"startDate\":\"2021-03-10 00:00:00\",\"endDate\":\"2021-03-10 00:00:00\"}")
                .andExpect(jsonPath("$.data[*].title", contains("first")));
        // The update swaps tag 1 for tags 5 and 6, and because valid is absent the single read
        // afterwards shows 0.
        post("/web/video/manager/update", "{\"id\":" + id + ",\"title\":\"second\",\"tags\":[{\"tag\":5},{\"tag\":6}]}", MANAGER)
                .andExpect(jsonPath("$.code").value(200));
        post("/web/video/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.title").value("second"))
                .andExpect(jsonPath("$.data.valid").value(0))
                .andExpect(jsonPath("$.data.tags[*].tag", containsInAnyOrder(5, 6)));
        // An unknown video answers activity_not_exist_error, not the info_not_found the other
        // controllers use.
        post("/web/video/manager/search/single", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("activity_not_exist_error"));

        // Deleting the video removes its tags too, leaving only tag 2 of older.
        post("/web/video/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForList("SELECT tag FROM web_video_tag", Integer.class)).containsExactly(2);
    }

    @Test
    void managerUploadsImagesAndVideos() throws Exception {
        MockMultipartFile video = new MockMultipartFile("file", "v.mp4", "video/mp4", new byte[]{1});
        MockMultipartFile image = new MockMultipartFile("file", "i.png", "image/png", new byte[]{1});
        // The plain upload takes an image, while upload/video takes the mp4 but refuses the png as
        // file_type_error and a missing file as file_empty_error.
        mvc.perform(multipart("/web/video/manager/upload").file(image)).andExpect(jsonPath("$.data", startsWith("/web/video/")));
        mvc.perform(multipart("/web/video/manager/upload/video").file(video)).andExpect(jsonPath("$.data", startsWith("/web/video/")));
        mvc.perform(multipart("/web/video/manager/upload/video").file(image)).andExpect(jsonPath("$.msg").value("file_type_error"));
        mvc.perform(multipart("/web/video/manager/upload/video")).andExpect(jsonPath("$.msg").value("file_empty_error"));
    }
}
