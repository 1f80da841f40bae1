// Stands in for the push service: each message to a customer's open pages is recorded and
// answered as done.
package com.crm.stubs.services;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PushMessageController {

    @Autowired
    private JdbcTemplate jdbc;

    @PostMapping("/push/message/custom/id/notice")
    public Map<String, Object> notice(@RequestBody Map<String, Object> body) {
        return ServicesApplication.success(jdbc.update("INSERT INTO push_message (custom_id, content, create_time)"
                + " VALUES (?, ?, NOW())", ServicesApplication.asked(body).get("customId"), JSON.toJSONString(body.get("data"))));
    }
}
