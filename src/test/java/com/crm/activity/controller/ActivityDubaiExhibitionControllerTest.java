/*
 * Drives the Dubai exhibition sign-up endpoints against a seeded sys_country row and country
 * config. Only config rows with valid = 1 are listed or yield a QR domain. Sign-ups must use a new
 * email. The list shows the sys_country name where one exists for the code, and otherwise the name
 * the visitor typed. The second test shows that an email with a web_activity_country row narrows
 * the list to its country codes, while an email with no such row sees every sign-up.
 */
package com.crm.activity.controller;

import com.crm.activity.ActivityTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class ActivityDubaiExhibitionControllerTest extends ActivityTestSupport {

    private static final String URL = "/activity/dubai/exhibition";

    @BeforeEach
    void data() {
        // web_activity_country is cleared too, so a manager filter from an earlier test cannot
        // narrow this test's list.
        for (String table : new String[]{"activity_dubai_exhibition", "activity_dubai_exhibition_country_config", "sys_country", "web_activity_country"}) {
            jdbc.update("DELETE FROM " + table);
        }
        jdbc.update("INSERT INTO sys_country (code, name) VALUES ('AE', '阿联酋')");
        // AE is valid and SA is not. As a result, countries lists only UAE, and the SA domain
        // lookup returns null.
        jdbc.update("INSERT INTO activity_dubai_exhibition_country_config (country_code, country_name, domain, valid) VALUES"
                + " ('AE', 'UAE', 'ae.example.com', 1), ('SA', 'Saudi', 'sa.example.com', 0)");
    }

    @Test
    void visitorSignsUpAndReadsTheCountries() throws Exception {
        post(URL + "/countries", "").andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].countryName").value("UAE"));
        post(URL + "/countryQrCodeDomain", "{\"countryCode\":\"AE\"}").andExpect(jsonPath("$.data").value("ae.example.com"));
        post(URL + "/countryQrCodeDomain", "{\"countryCode\":\"SA\"}").andExpect(jsonPath("$.data", nullValue()));

        // countryName "typed" is sent for AE, yet the list later shows the sys_country name for AE
        // instead of this value.
        post(URL + "/add", "{\"email\":\"a@x.com\",\"countryCode\":\"AE\",\"countryName\":\"typed\",\"areaCode\":\"971\",\"number\":\"5\"}")
                .andExpect(jsonPath("$.code").value(200));
        // QA has no sys_country row, so the typed name "Qatar" is what the list shows for it.
        post(URL + "/add", "{\"email\":\"b@x.com\",\"countryCode\":\"QA\",\"countryName\":\"Qatar\",\"number\":\"6\"}")
                .andExpect(jsonPath("$.code").value(200));
        post(URL + "/add", "{\"email\":\"a@x.com\",\"countryCode\":\"QA\"}").andExpect(jsonPath("$.msg").value("Email exists"));

        // Rows come newest first: the QA entry, then the AE entry, whose areaCode and number are
        // joined as "+971 5".
        post(URL + "/search/list", "{\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].countryName").value("Qatar"))
                .andExpect(jsonPath("$.data[1].countryName").value("阿联酋"))
                .andExpect(jsonPath("$.data[1].number").value("+971 5"));
    }

    @Test
    void managerSeesOnlyTheCountriesKeptForTheirEmail() throws Exception {
        post(URL + "/add", "{\"email\":\"a@x.com\",\"countryCode\":\"AE\"}");
        post(URL + "/add", "{\"email\":\"b@x.com\",\"countryCode\":\"QA\"}");
        post(URL + "/add", "{\"email\":\"c@x.com\",\"countryCode\":\"SA\"}");
        // The country column holds a comma-separated list of codes. Here it keeps AE and SA for
        // this manager email.
        jdbc.update("INSERT INTO web_activity_country (email, country) VALUES ('boss@x.com', 'AE,SA')");

        post(URL + "/search/list", "{\"userEmail\":\"boss@x.com\",\"page\":{\"current\":1,\"row\":10}}")
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[0].email").value("c@x.com"))
                .andExpect(jsonPath("$.data[1].email").value("a@x.com"));
        // An email with no web_activity_country row gets no country filter, so all three sign-ups
        // come back.
        post(URL + "/search/list", "{\"userEmail\":\"other@x.com\"}").andExpect(jsonPath("$.data", hasSize(3)));
    }
}
