// Stands in for the account service: a customer's MT4/MT5 accounts and their balances, read from
// the mt_account table that the activity service's schema.sql defines.
package com.crm.stubs.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AccountController {

    @Autowired
    private JdbcTemplate jdbc;

    @PostMapping("/account/dropdown")
    public Map<String, Object> dropdown(@RequestBody Map<String, Object> body) {
        return ServicesApplication.success(jdbc.queryForList("SELECT login, platform, login_type type, currency"
                + " FROM mt_account WHERE custom_id = ? ORDER BY reg_time, login", ServicesApplication.asked(body).get("customId")));
    }

    /**
     * The balance of each asked login, keyed by the login.
     */
    @PostMapping("/account/get/logins")
    public Map<String, Map<String, Object>> logins(@RequestBody List<Map<String, Object>> asked) {
        Map<String, Map<String, Object>> balances = new LinkedHashMap<>();
        for (Map<String, Object> login : asked) {
            for (Map<String, Object> row : jdbc.queryForList("SELECT login, balance, credit, equity, floating, leverage"
                    + " FROM mt_account WHERE login = ? AND platform = COALESCE(?, platform)", login.get("login"), login.get("platform"))) {
                balances.put(String.valueOf(row.get("login")), row);
            }
        }
        return balances;
    }
}
