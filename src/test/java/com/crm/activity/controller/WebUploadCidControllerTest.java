/*
 * Tests uploaded c_id groups. A group row in web_upload_cid carries a name, its owner and a count
 * of valid details, and each detail row in web_upload_cid_detail holds one c_id. Before each test
 * both tables are emptied and two tokens are registered: a market login for user 7, who owns every
 * group added here, and a sale login for user 8. The manager lists answer the market login with
 * user 7's groups and the sale login with nothing.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebUploadCidControllerTest extends ActivityTestSupport {

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_upload_cid");
        jdbc.update("DELETE FROM web_upload_cid_detail");
        // Logins are registered again for each test so that both tokens exist whichever test runs
        // first.
        login("cid-m7", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
        login("cid-s8", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":8}}");
    }

    /**
     * addUser is fixed at 7, so every group belongs to the market login cid-m7.
     */
    private Long addGroup(String name, String cIds) throws Exception {
        post("/web/upload/cid/manager/add", "{\"name\":\"" + name + "\",\"addUser\":7,\"detailAddEntities\":[" + cIds + "]}")
                .andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_upload_cid", Long.class);
    }

    @Test
    void managerUploadsACidGroupAndBrowsesIt() throws Exception {
        // The non-numeric c_id x1 is not stored, so number is 2 and the detail list holds two
        // rows, each carrying the group name.
        Long group = addGroup("vip", "{\"cID\":\"101\"},{\"cID\":\"x1\"},{\"cID\":\"103\"}");
        Long detail = jdbc.queryForObject("SELECT MIN(id) FROM web_upload_cid_detail", Long.class);

        post("/web/upload/cid/manager/search/single", "{\"id\":" + group + "}")
                .andExpect(jsonPath("$.data.name").value("vip"))
                .andExpect(jsonPath("$.data.number").value(2));
        post("/web/upload/cid/manager/search/list", "{}", "cid-m7").andExpect(jsonPath("$.data[*].name", contains("vip")));
        post("/web/upload/cid/manager/search/list", "{}", "cid-s8").andExpect(jsonPath("$.pager.total").value(0));
        post("/web/upload/cid/manager/search/list/detail", "{\"uploadCidId\":" + group + "}", "cid-m7")
                .andExpect(jsonPath("$.data[*].uploadCidName", contains("vip", "vip")));
        // Without uploadCidId the sale login still sees no details, total 0.
        post("/web/upload/cid/manager/search/list/detail", "{}", "cid-s8").andExpect(jsonPath("$.pager.total").value(0));
        post("/web/upload/cid/manager/search/single/detail", "{\"id\":" + detail + "}")
                .andExpect(jsonPath("$.data.uploadCidId").value(group));
        post("/web/upload/cid/manager/search/single/detail", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerEditsAndDeletesGroupsAndDetails() throws Exception {
        Long group = addGroup("vip", "{\"cID\":\"101\"},{\"cID\":\"102\"},{\"cID\":\"103\"}");
        Long other = addGroup("new", "{\"cID\":\"201\"}");
        Long detail = jdbc.queryForObject("SELECT MIN(id) FROM web_upload_cid_detail", Long.class);

        // Changing a detail's c_id to 105 keeps it in its group.
        post("/web/upload/cid/manager/update/detail", "{\"id\":" + detail + ",\"cId\":105}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForMap("SELECT c_id, upload_cid_id FROM web_upload_cid_detail WHERE id = ?", detail))
                .containsEntry("c_id", 105L).containsEntry("upload_cid_id", group);
        post("/web/upload/cid/manager/update/detail", "{\"id\":-1}").andExpect(jsonPath("$.msg").value("info_not_found"));

        // The two ids assume the group's first two details were given consecutive ids; deleting
        // them lowers number from 3 to 1.
        post("/web/upload/cid/manager/delete/detail", "{\"uploadCidId\":" + group + ",\"ids\":[" + detail + "," + (detail + 1) + "]}")
                .andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForObject("SELECT number FROM web_upload_cid WHERE id = ?", Integer.class, group)).isEqualTo(1);

        // Deleting a group also removes its remaining detail, leaving only the other group and its
        // single detail.
        post("/web/upload/cid/manager/delete", "{\"ids\":[" + group + "]}").andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForList("SELECT upload_cid_id FROM web_upload_cid_detail", Long.class)).containsExactly(other);
        assertThat(jdbc.queryForList("SELECT id FROM web_upload_cid", Long.class)).containsExactly(other);
    }
}
