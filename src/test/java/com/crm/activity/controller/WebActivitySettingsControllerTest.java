/*
 * keep and delete carry every setting through the same lifecycle, and each test passes its own
 * URL, the main and rule table names, and JSON fragments. keep empties both tables, adds one
 * setting with rules and one without, pages, then updates the first with a replacement rule list.
 * Each test then reads that setting back to check its own fields, and delete removes it and
 * verifies that its rules go with it.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The deposit, dollar, monthly and surplus activity settings, each kept with its rules.
 */
class WebActivitySettingsControllerTest extends ActivityTestSupport {

    /**
     * body is a brace-less JSON fragment merged with rulelist; rules and newRules are
     * comma-separated rule objects. Returns the id of the first-added setting via MIN(id).
     */
    private Long keep(String url, String table, String ruleTable, String body, String rules, String newRules) throws Exception {
        jdbc.update("DELETE FROM " + table);
        jdbc.update("DELETE FROM " + ruleTable);
        post(url + "/manager/add", "{" + body + ",\"rulelist\":[" + rules + "]}").andExpect(jsonPath("$.code").value(200));
        // The second setting has an empty rule list, so it adds to the total of 2 but no rule
        // rows.
        post(url + "/manager/add", "{" + body + ",\"rulelist\":[]}").andExpect(jsonPath("$.code").value(200));
        Long id = jdbc.queryForObject("SELECT MIN(id) FROM " + table, Long.class);
        post(url + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)));
        post(url + "/manager/update", "{\"id\":" + id + "," + body + ",\"rulelist\":[" + newRules + "]}")
                .andExpect(jsonPath("$.code").value(200));
        // Each newRules holds one object, so a rule count of exactly 1 shows that update replaces
        // the old rules instead of appending to them.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM " + ruleTable, Integer.class)).isEqualTo(1);
        return id;
    }

    private void delete(String url, String table, String ruleTable, Long id) throws Exception {
        post(url + "/manager/delete", "{\"ids\":[" + id + "]}").andExpect(jsonPath("$.code").value(200));
        // Only the rule-less setting remains, so an empty rule table shows the deleted setting's
        // rules were removed too.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM " + ruleTable, Integer.class)).isZero();
        post(url + "/manager/search/single", "{\"id\":" + id + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        // Once deleted, both single read and update of the id report info_not_found.
        post(url + "/manager/update", "{\"id\":" + id + ",\"rulelist\":[]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void managerKeepsDepositGivesWithCountryRules() throws Exception {
        String url = "/web/activity/deposit/give";
        // loginType is a list of two strings, and the replacement rule carries a country list
        // whose second entry is KR.
        Long id = keep(url, "web_activity_deposit_give", "web_activity_deposit_rule", "\"loginType\":[\"2\",\"7\"]",
                "{\"country\":[\"CN\"]},{\"country\":[\"GB\"]}", "{\"country\":[\"JP\",\"KR\"]}");
        post(url + "/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.loginType", hasSize(2)))
                .andExpect(jsonPath("$.data.rulelist", hasSize(1)))
                .andExpect(jsonPath("$.data.rulelist[0].country[1]").value("KR"));
        delete(url, "web_activity_deposit_give", "web_activity_deposit_rule", id);
    }

    @Test
    void managerKeepsDollarActivitiesWithRules() throws Exception {
        String url = "/web/activity/dollar";
        // The date window spans far past and far future, and the two initial rules are replaced by
        // one rule with depositAmount 1000.
        Long id = keep(url, "web_activity_dollar", "web_activity_dollar_rule",
                "\"state\":[\"NY\"],\"giveNum\":2,\"startDate\":\"2020-01-01 00:00:00\",\"endDate\":\"2099-01-01 00:00:00\"",
                "{\"depositAmount\":100,\"rewardAmount\":10},{\"depositAmount\":500,\"rewardAmount\":60}",
                "{\"depositAmount\":1000,\"standardVolume\":5,\"rewardAmount\":150}");
        post(url + "/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.state[0]").value("NY"))
                .andExpect(jsonPath("$.data.giveNum").value(2))
                .andExpect(jsonPath("$.data.rulelist[0].depositAmount").value(1000))
                .andExpect(jsonPath("$.data.rulelist[0].rewardAmount").value(150));
        delete(url, "web_activity_dollar", "web_activity_dollar_rule", id);
    }

    @Test
    void managerKeepsMonthlyActivitiesWithRules() throws Exception {
        String url = "/web/activity/monthly";
        // Monthly rules live in custom_activity_monthly_rule, so that table is the one emptied and
        // counted.
        Long id = keep(url, "web_activity_monthly", "custom_activity_monthly_rule", "\"country\":\"CN\"",
                "{\"level\":1,\"needAmount\":100,\"needVolume\":1}", "{\"level\":2,\"needAmount\":500,\"needVolume\":5}");
        post(url + "/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.country").value("CN"))
                .andExpect(jsonPath("$.data.rulelist[0].level").value(2))
                .andExpect(jsonPath("$.data.rulelist[0].needVolume").value(5));
        delete(url, "web_activity_monthly", "custom_activity_monthly_rule", id);
    }

    @Test
    void managerKeepsSurplusActivitiesWithRules() throws Exception {
        String url = "/web/activity/surplus";
        // The replacement surplus rule adds creditAmount, which the single read must return
        // alongside level 3's amounts.
        Long id = keep(url, "web_activity_surplus", "custom_activity_surplus_rule", "\"excludeIbNo\":\"IB9\"",
                "{\"level\":1,\"needAmount\":100,\"amount\":20}", "{\"level\":3,\"needAmount\":900,\"amount\":200,\"creditAmount\":1000}");
        post(url + "/manager/search/single", "{\"id\":" + id + "}")
                .andExpect(jsonPath("$.data.excludeIbNo").value("IB9"))
                .andExpect(jsonPath("$.data.rulelist[0].needAmount").value(900))
                .andExpect(jsonPath("$.data.rulelist[0].amount").value(200))
                .andExpect(jsonPath("$.data.rulelist[0].creditAmount").value(1000));
        delete(url, "web_activity_surplus", "custom_activity_surplus_rule", id);
    }
}
