// Stands in for the follow-deal service: each change of a follow subscription that the hundred
// activity asks for is recorded and answered as done.
package com.crm.stubs.services;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FollowDealController {

    @Autowired
    private JdbcTemplate jdbc;

    @PostMapping("/follow/deal/subscribe/activity/{action:update|unsubscribe}")
    public Map<String, Object> activity(@PathVariable String action, @RequestBody Map<String, Object> body) {
        Map<String, Object> asked = ServicesApplication.asked(body);
        Object login = asked.containsKey("followLogin") ? asked.get("followLogin") : asked.get("login");
        return ServicesApplication.success(jdbc.update("INSERT INTO follow_deal_subscribe_activity (action, login, content, create_time)"
                + " VALUES (?, ?, ?, NOW())", action, login, JSON.toJSONString(body)));
    }
}
