/*
 * Exercises the 202406 sign-up endpoints. Visitors add entries whose email must be new, the
 * manager list pages them or returns them all, and the export returns every row, newest first.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class ActivityBaiduControllerTest extends ActivityTestSupport {

    @BeforeEach
    void clean() {
        // Clearing the table lets the email uniqueness check and the totals start from zero.
        jdbc.update("DELETE FROM activity_baidu_202406");
    }

    @Test
    void visitorSignsUpOnceAndManagerListsAndExports() throws Exception {
        post("/activity/baidu/202406/add", "{\"email\":\"a@x.com\",\"areaCode\":\"971\",\"number\":\"501234567\"}")
                .andExpect(jsonPath("$.code").value(200));
        post("/activity/baidu/202406/add", "{\"email\":\"b@x.com\",\"number\":\"88\"}").andExpect(jsonPath("$.code").value(200));
        // The email of the first sign-up is refused with "Email exists", whatever number is sent
        // with it.
        post("/activity/baidu/202406/add", "{\"email\":\"a@x.com\",\"number\":\"1\"}").andExpect(jsonPath("$.msg").value("Email exists"));

        post("/activity/baidu/202406/search/list", "{\"page\":{\"current\":2,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].number").value("+971 501234567"));
        // Without a page object the list is unpaged and pager is null. data[0] is the newest
        // entry, which has no areaCode, so its number stays a bare "88".
        post("/activity/baidu/202406/search/list", "{}")
                .andExpect(jsonPath("$.pager", nullValue()))
                .andExpect(jsonPath("$.data[0].number").value("88"));
        post("/activity/baidu/202406/export/search/list", "{}")
                .andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[1].email").value("a@x.com"));
    }
}
