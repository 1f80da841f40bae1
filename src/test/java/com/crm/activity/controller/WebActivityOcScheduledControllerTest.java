/*
 * Covers the weekly allocation schedules: manager maintenance of a schedule and its nested rules,
 * and the job that hands out leads. A schedule holds a weekday numbered like DayOfWeek, 1 for
 * Monday to 7 for Sunday, plus rules giving an ib number, a count and countries. The job takes the
 * schedules for today, allocates up to the rule count of the oldest unallocated leads in those
 * countries to the user with that ib_no, and records last_time. A second run on the same day
 * allocates nothing more, and once last_time is a week old the schedule runs again.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;
import com.crm.activity.service.impl.WebActivityOcScheduledServiceImpl;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebActivityOcScheduledControllerTest extends ActivityTestSupport {

    @Autowired
    private WebActivityOcScheduledServiceImpl scheduledService;

    @BeforeEach
    void clean() {
        jdbc.update("DELETE FROM web_activity_oc_scheduled");
        jdbc.update("DELETE FROM web_activity_oc");
        jdbc.update("DELETE FROM user_info");
    }

    private static String rule(String ibNo, int number, String country) {
        // Builds one rule with a single country; ibNo and country are spliced in unescaped, so
        // they must not contain quotes.
        return "{\"ibNo\":\"" + ibNo + "\",\"ruleNumber\":" + number + ",\"ruleCountrys\":[{\"country\":\"" + country + "\"}]}";
    }

    @Test
    void managerKeepsSchedules() throws Exception {
        post("/web/oc/scheduled/manager/add", "{\"weekday\":3,\"rules\":[" + rule("IB1", 2, "CN") + "]}")
                .andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT MAX(id) FROM web_activity_oc_scheduled", Long.class);
        // Filling last_time here shows the update resets it, since lastTime reads empty
        // afterwards.
        jdbc.update("UPDATE web_activity_oc_scheduled SET last_time = CURDATE() WHERE id = ?", id);

        // The update replaces the weekday and the whole rule list, and the four rules come back in
        // request order (IB2 first, IB5 fourth).
        post("/web/oc/scheduled/manager/update", "{\"id\":" + id + ",\"weekday\":5,\"rules\":[" + rule("IB2", 4, "TH") + ","
                + rule("IB3", 1, "VN") + "," + rule("IB4", 2, "MY") + "," + rule("IB5", 3, "JP") + "]}")
                .andExpect(jsonPath("$.code").value(200));
        post("/web/oc/scheduled/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.weekday").value(5))
                .andExpect(jsonPath("$.data.lastTime").isEmpty())
                .andExpect(jsonPath("$.data.rules[0].ibNo").value("IB2"))
                .andExpect(jsonPath("$.data.rules[0].ruleCountrys[0].country").value("TH"))
                .andExpect(jsonPath("$.data.rules[3].ibNo").value("IB5"));
        post("/web/oc/scheduled/manager/search/list", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].rules[0].ruleNumber").value(4));

        // Deleting with an extra unknown id -1 still answers 200.
        post("/web/oc/scheduled/manager/delete", "{\"ids\":[" + id + ", -1]}").andExpect(jsonPath("$.code").value(200));
        post("/web/oc/scheduled/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/oc/scheduled/manager/update", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void todaysScheduleAllocatesTheOldestLeadsOfItsCountriesOncePerWeek() throws Exception {
        jdbc.update("INSERT INTO user_info (name, ib_no) VALUES ('Amy', 'IB1')");
        Long agent = jdbc.queryForObject("SELECT MAX(id) FROM user_info", Long.class);
        // Ids rise in this order: CN, TH, CN, CN, VN.
        for (String country : new String[]{"CN", "TH", "CN", "CN", "VN"}) {
            jdbc.update("INSERT INTO web_activity_oc (country, status, number) VALUES (?, 0, 0)", country);
        }
        // today % 7 + 1 is tomorrow's number, for example 7 becomes 1, so the VN schedule is never
        // due during this run.
        int today = LocalDate.now().getDayOfWeek().getValue();
        post("/web/oc/scheduled/manager/add", "{\"weekday\":" + today + ",\"rules\":[" + rule("IB1", 2, "CN") + "," + rule("IB9", 1, "TH") + "]}");
        post("/web/oc/scheduled/manager/add", "{\"weekday\":" + (today % 7 + 1) + ",\"rules\":[" + rule("IB1", 5, "VN") + "]}");

        scheduledService.scheduleAddWebActivityOc();
        // The CN rule with count 2 takes the first and third rows, the two oldest CN leads, and
        // leaves the fourth. The TH rule names IB9, which no user has, so nothing is allocated for
        // it.
        assertThat(jdbc.queryForList("SELECT CONCAT(country, ':', status, ':', IFNULL(allocation_agent_id, '-'), ':', number) FROM web_activity_oc ORDER BY id", String.class))
                .containsExactly("CN:1:" + agent + ":1", "TH:0:-:0", "CN:1:" + agent + ":1", "CN:0:-:0", "VN:0:-:0");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_oc WHERE serial IS NOT NULL AND allocation_time IS NOT NULL", Integer.class)).isEqualTo(2);

        // A second run on the same day must allocate nothing more, because last_time already holds
        // today.
        scheduledService.scheduleAddWebActivityOc();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_oc WHERE status = 1", Integer.class)).isEqualTo(2);

        // Moving last_time back seven days makes today's schedule due again. Only one CN lead is
        // left, so the CN total reaches 3 even though the rule allows 2.
        jdbc.update("UPDATE web_activity_oc_scheduled SET last_time = last_time - INTERVAL 7 DAY WHERE weekday = ?", today);
        scheduledService.scheduleAddWebActivityOc();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM web_activity_oc WHERE status = 1 AND country = 'CN'", Integer.class)).isEqualTo(3);
        post("/web/oc/scheduled/manager/search/list", "{}").andExpect(jsonPath("$.data", hasSize(2)));
    }
}
