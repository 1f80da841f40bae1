/*
 * Exercises the notice endpoints end to end. Managers create notices aimed at customers chosen by
 * country, login type, c_id list, uploaded c_id group or the caller's own agent id, and each
 * chosen customer gets a web_notice_record row with V_NAME_V replaced by their full name.
 * Customers list, read and mark their records. When a notice has a single recipient, an unread
 * count is pushed onto a JMS queue that the tests read with their own JmsTemplate. Before each
 * test the tables are emptied, the queue drained, and two users and four customers seeded.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.activity.ActivityTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class WebNoticeControllerTest extends ActivityTestSupport {

    /**
     * The queue the code under test pushes single-recipient unread counts to; clean drains it and
     * pushed() reads from it.
     */
    private static final String PUSH = "PUSH_MESSAGE_CUSTOM_SINGLE";

    @Autowired
    private ConnectionFactory connectionFactory;

    /**
     * Rebuilt for each test from the injected ConnectionFactory; its receive timeout is switched
     * between short, for draining or proving silence, and long, for waiting on a push.
     */
    private JmsTemplate jms;

    /**
     * Database ids of Ann and Bob in custom_info, which differ from their c_id values 101 and 102.
     */
    private long ann;
    private long bob;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"web_notice", "web_notice_record", "custom_info", "custom_login", "user_info",
                "sys_email_template", "web_upload_cid", "web_upload_cid_detail"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // The 100 ms timeout makes the drain loop stop soon after the queue is empty, so pushes
        // left over from earlier tests are not read as this test's.
        jms = new JmsTemplate(connectionFactory);
        jms.setReceiveTimeout(100);
        while (jms.receive(PUSH) != null) {
            // drains what earlier tests pushed
        }
        // Pushes arrive asynchronously, so pushed() may wait up to five seconds for one.
        jms.setReceiveTimeout(5000);
        // Users 1 and 2 back the sale login below, whose ibInfo carries id 1.
        jdbc.update("INSERT INTO user_info (id, stamp) VALUES (1, 'S1.'), (2, 'S2.')");
        // Ann (CN, agent 1), Bob (CN, agent 2) and Cid (US, agent 2) have status 2; Dan (CN, agent
        // 1) has status 0 and appears in none of the recipient lists asserted below. Bob alone
        // also gets a custom_login row of type 5.
        ann = customer(101, "CN", "Ann", 2, 1L);
        bob = customer(102, "CN", "Bob", 2, 2L);
        customer(103, "US", "Cid", 2, 2L);
        customer(104, "CN", "Dan", 0, 1L);
        jdbc.update("INSERT INTO custom_login (custom_id, type) VALUES (?, 5)", bob);
    }

    /**
     * Every customer gets last name Lee, so names read as "First Lee". The generated id is looked
     * up by c_id, so c_id values must stay unique among the seeds.
     */
    private long customer(long cId, String country, String name, int status, Long agentId) {
        jdbc.update("INSERT INTO custom_info (c_id, country, country_name, first_name, last_name, status, agent_id) "
                + "VALUES (?, ?, ?, ?, 'Lee', ?, ?)", cId, country, country + "-name", name, status, agentId);
        return jdbc.queryForObject("SELECT id FROM custom_info WHERE c_id = ?", Long.class, cId);
    }

    /**
     * A null token sends the request without a login; the new notice id is the table's MAX(id).
     */
    private Long sendNotice(String body, String token) throws Exception {
        post("/web/notice/manager/add", body, token).andExpect(jsonPath("$.code").value(200));
        return jdbc.queryForObject("SELECT MAX(id) FROM web_notice", Long.class);
    }

    /**
     * Ordered by c_id so that containsExactly gives a stable order, e.g. Ann (101) before Bob
     * (102).
     */
    private List<String> recipients(Long noticeId) {
        return jdbc.queryForList("SELECT name FROM web_notice_record WHERE notice_id = ? ORDER BY c_id", String.class, noticeId);
    }

    /**
     * Waits up to the current receive timeout; a null message fails the test instead of causing a
     * ClassCastException or NPE later.
     */
    private JSONObject pushed() throws Exception {
        TextMessage message = (TextMessage) jms.receive(PUSH);
        assertThat(message).isNotNull();
        return JSON.parseObject(message.getText());
    }

    @Test
    void managerSendsANoticeToTheCustomersChosen() throws Exception {
        // Type 1 with country CN reaches Ann and Bob but not Dan, and Ann's copy of "Dear
        // V_NAME_V" becomes "Dear Ann Lee".
        Long byCountry = sendNotice("{\"type\":1,\"country\":\"CN\",\"subject\":\"Hi\",\"content\":\"Dear V_NAME_V\"}", null);
        assertThat(recipients(byCountry)).containsExactly("Ann Lee", "Bob Lee");
        assertThat(jdbc.queryForObject("SELECT content FROM web_notice_record WHERE notice_id = ? AND custom_id = ?",
                String.class, byCountry, ann)).isEqualTo("Dear Ann Lee");
        // Type 2 picks customers by custom_login type, here Bob alone.
        assertThat(recipients(sendNotice("{\"type\":2,\"loginType\":5}", null))).containsExactly("Bob Lee");
        // Of the listed c_ids 103 and 104, only Cid receives the notice; Dan (104) is left out.
        assertThat(recipients(sendNotice("{\"type\":4,\"cIds\":[103,104]}", null))).containsExactly("Cid Lee");

        // A sale login with ibInfo id 1 and no country in the body narrows type 1 to the customers
        // of agent 1, which leaves only Ann.
        login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"id\":1,\"stamp\":\"S1\"}}");
        assertThat(recipients(sendNotice("{\"type\":1}", "sale"))).containsExactly("Ann Lee");

        // A body with no type is refused with parameter_error before any record is written.
        post("/web/notice/manager/add", "{}", null).andExpect(jsonPath("$.msg").value("parameter_error"));
    }

    @Test
    void aSingleRecipientIsPushedItsUnreadCount() throws Exception {
        // The first notice has two recipients and the second has Bob alone. Only the second leads
        // to a push, and it reports Bob's two unread records.
        sendNotice("{\"type\":1,\"country\":\"CN\"}", null);
        sendNotice("{\"type\":2,\"loginType\":5}", null);

        JSONObject push = pushed();
        assertThat(push.getLong("customId")).isEqualTo(bob);
        assertThat(push.getJSONObject("data").getInteger("count")).isEqualTo(2);
        assertThat(push.getJSONObject("data").getString("newsType")).isEqualTo("CUSTOM_NOTICE_READE");
        // A short extra wait with nothing received shows that the two-recipient notice pushed
        // nothing.
        jms.setReceiveTimeout(300);
        assertThat(jms.receive(PUSH)).isNull();
    }

    @Test
    void managerSendsANoticeToAnUploadedCidGroup() throws Exception {
        // The group vip holds c_ids 101 and 103 and belongs to user 7.
        post("/web/upload/cid/manager/add",
                "{\"name\":\"vip\",\"addUser\":7,\"detailAddEntities\":[{\"cID\":\"101\"},{\"cID\":\"103\"}]}", null);
        Long group = jdbc.queryForObject("SELECT MAX(id) FROM web_upload_cid", Long.class);

        login("m7", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");
        login("m8", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":8}}");
        // This endpoint lists the groups added by the caller's ibInfo id, so m7 gets vip while m8
        // gets null data rather than an empty list.
        post("/web/notice/manager/add/upload/cid", "", "m7").andExpect(jsonPath("$.data[0].name").value("vip"));
        post("/web/notice/manager/add/upload/cid", "", "m8").andExpect(jsonPath("$.data").value(nullValue()));

        // Type 6 sends to the customers of the named group (Ann and Cid); adding country US
        // narrows that to Cid.
        assertThat(recipients(sendNotice("{\"type\":6,\"uploadCidId\":" + group + "}", null)))
                .containsExactly("Ann Lee", "Cid Lee");
        assertThat(recipients(sendNotice("{\"type\":6,\"uploadCidId\":" + group + ",\"country\":\"US\"}", null)))
                .containsExactly("Cid Lee");
        // Type 6 without uploadCidId is refused as parameter_error.
        post("/web/notice/manager/add", "{\"type\":6}", null).andExpect(jsonPath("$.msg").value("parameter_error"));
    }

    @Test
    void managerReadsNoticesAndTheirRecords() throws Exception {
        // Mine, by user 7, goes to two CN customers; Other, by user 8, goes to Cid alone, giving
        // three records in all.
        Long mine = sendNotice("{\"type\":1,\"country\":\"CN\",\"subject\":\"Mine\",\"addUser\":7}", null);
        sendNotice("{\"type\":4,\"cIds\":[103],\"subject\":\"Other\",\"addUser\":8}", null);
        login("m7", "{\"prefix\":\"PREFIX_MARKET\",\"ibInfo\":{\"id\":7}}");

        // The market login sees only notices whose addUser matches its ibInfo id, while a request
        // with no login sees both.
        post("/web/notice/manager/search/list", "{}", "m7")
                .andExpect(jsonPath("$.pager.total").value(1))
                .andExpect(jsonPath("$.data[0].subject").value("Mine"));
        // With one row per page the later notice, Other, comes first and pager.total still counts
        // both.
        post("/web/notice/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}", null)
                .andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].subject").value("Other"));
        post("/web/notice/manager/search/single", "{\"id\":" + mine + "}", null)
                .andExpect(jsonPath("$.data.subject").value("Mine"))
                .andExpect(jsonPath("$.data.country").value("CN"));
        post("/web/notice/manager/search/single", "{\"id\":-1}", null).andExpect(jsonPath("$.msg").value("info_not_found"));

        // Record totals follow the same rule: the two records of user 7's notice for m7, all three
        // without a login.
        post("/web/notice/manager/search/list/record", "{}", "m7").andExpect(jsonPath("$.pager.total").value(2));
        post("/web/notice/manager/search/list/record", "{}", null).andExpect(jsonPath("$.pager.total").value(3));
    }

    @Test
    void customerReadsTheirNoticesAndMarksThemRead() throws Exception {
        // Ann and Bob each get three records, N0 to N2.
        for (int i = 0; i < 3; i++) {
            sendNotice("{\"type\":1,\"country\":\"CN\",\"subject\":\"N" + i + "\",\"content\":\"Text " + i + "\"}", null);
        }
        login("ann", "{\"customInfo\":{\"id\":" + ann + "}}");
        String unreadOfAnn = "{\"customId\":" + ann + ",\"read\":0}";

        // Ann's list starts with N2, the latest, and leaves content out; the full text comes only
        // from the single read.
        post("/web/notice/custom/search/list/record", "{}", "ann")
                .andExpect(jsonPath("$.pager.total").value(3))
                .andExpect(jsonPath("$.data[0].subject").value("N2"))
                .andExpect(jsonPath("$.data[0].content").value(nullValue()));
        Long first = jdbc.queryForObject("SELECT MIN(id) FROM web_notice_record WHERE custom_id = ?", Long.class, ann);
        login("bob", "{\"customInfo\":{\"id\":" + bob + "}}");
        // Bob's login cannot open Ann's record by id, while Ann's single read returns it with read
        // already 1, so opening a record marks it read (unread count drops from 3 to 2).
        post("/web/notice/custom/search/single", "{\"id\":" + first + "}", "bob").andExpect(jsonPath("$.msg").value("info_not_found"));
        post("/web/notice/custom/search/single", "{\"id\":" + first + "}", "ann")
                .andExpect(jsonPath("$.data.content").value("Text 0"))
                .andExpect(jsonPath("$.data.read").value(1));
        // search/read counts records matching customId and read, and needs no login.
        post("/web/notice/custom/search/read", unreadOfAnn, null).andExpect(jsonPath("$.data").value(2));

        Long last = jdbc.queryForObject("SELECT MAX(id) FROM web_notice_record WHERE custom_id = ?", Long.class, ann);
        // Marking by ids touches only the listed record, taking Ann's unread count from 2 to 1.
        post("/web/notice/custom/record/read", "{\"ids\":[" + last + "]}", "ann");
        post("/web/notice/custom/search/read", unreadOfAnn, null).andExpect(jsonPath("$.data").value(1));
        // An extra unread row with no notice. record/read with no ids then marks every record of
        // the caller, this row included, while Bob's three stay unread.
        jdbc.update("INSERT INTO web_notice_record (custom_id, `read`) VALUES (?, 0)", ann);
        post("/web/notice/custom/record/read", "{}", "ann").andExpect(jsonPath("$.code").value(200));
        post("/web/notice/custom/search/read", unreadOfAnn, null).andExpect(jsonPath("$.data").value(0));
        post("/web/notice/custom/search/read", "{\"customId\":" + bob + ",\"read\":0}", null).andExpect(jsonPath("$.data").value(3));
    }

    @Test
    void anEmailIsRecordedAsANoticeFromItsTemplate() throws Exception {
        // A template with two placeholders: V_NAME_V, filled from the customer, and V_CODE_V,
        // filled from the request map.
        jdbc.update("INSERT INTO sys_email_template (code, subject, content) VALUES ('WELCOME', 'Welcome', 'Hello V_NAME_V, code V_CODE_V')");
        // The path segment 101 is a c_id (Ann). The template's subject Welcome replaces the body's
        // "x", and the record is stored with type -1 and read 0, followed by a push with count 1.
        post("/web/notice/manager/add/Record/101", "{\"templateName\":\"WELCOME\",\"subject\":\"x\",\"map\":{\"V_CODE_V\":\"42\"}}", null)
                .andExpect(jsonPath("$.code").value(200));
        assertThat(jdbc.queryForMap("SELECT subject, content, type, `read`, custom_id FROM web_notice_record"))
                .containsEntry("subject", "Welcome").containsEntry("content", "Hello Ann Lee, code 42")
                .containsEntry("type", -1).containsEntry("read", 0).containsEntry("custom_id", ann);
        assertThat(pushed().getJSONObject("data").getInteger("count")).isEqualTo(1);

        // When templateName is a file path, the content is read from that file and the request's
        // own subject Filed is kept.
        File file = File.createTempFile("notice", ".html");
        Files.writeString(file.toPath(), "From file for V_NAME_V");
        post("/web/notice/manager/add/Record/102", "{\"templateName\":\"" + file.getAbsolutePath() + "\",\"subject\":\"Filed\"}", null);
        assertThat(jdbc.queryForMap("SELECT subject, content FROM web_notice_record WHERE custom_id = ?", bob))
                .containsEntry("subject", "Filed").containsEntry("content", "From file for Bob Lee");

        // An unknown c_id gives info_not_found.
        post("/web/notice/manager/add/Record/999", "{\"content\":\"c\"}", null).andExpect(jsonPath("$.msg").value("info_not_found"));
    }

    @Test
    void theListenerRecordsAnEmailAsANotice() throws Exception {
        // A message on WEB_NOTICE_PUT_RECORD, naming c_id 102 and an email, makes a listener write
        // Bob's record with V_NAME_V filled in. The assertion waits on the push first, since the
        // listener runs asynchronously.
        jms.convertAndSend("WEB_NOTICE_PUT_RECORD",
                "{\"cId\":102,\"emailSendEntity\":{\"subject\":\"Won\",\"content\":\"V_NAME_V won\"}}");

        JSONObject push = pushed();
        assertThat(push.getLong("customId")).isEqualTo(bob);
        assertThat(jdbc.queryForMap("SELECT subject, content FROM web_notice_record WHERE custom_id = ?", bob))
                .containsEntry("subject", "Won").containsEntry("content", "Bob Lee won");
    }
}
