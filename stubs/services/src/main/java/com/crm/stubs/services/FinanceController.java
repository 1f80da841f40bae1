// Stands in for the finance service: the activity gives it pays (Feign add and adds, and the
// CUSTOM_ACTIVITY_GIVE queue), answered on the queue that a give's note names, and the deposit
// sums of its deposit table.
package com.crm.stubs.services;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FinanceController {

    private static final String GIVE = "SELECT id, custom_id customId, login, platform, type, amount, currency,"
            + " credit_limit creditLimit, give_content giveContent, give_source giveSource, note,"
            + " deposit_status depositStatus, deposit_ticket depositTicket, create_time createTime"
            + " FROM finance_deposit_give WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private JmsTemplate jms;
    @Autowired
    private StringRedisTemplate redis;
    @Value("${stubs.give-delay}")
    private long giveDelay;

    @PostMapping("/finance/deposit/give/activity/add")
    public Map<String, Object> add(@RequestBody Map<String, Object> give) {
        return ServicesApplication.success(pay(give));
    }

    @PostMapping("/finance/deposit/give/activity/adds")
    public Map<String, Object> adds(@RequestBody List<Map<String, Object>> gives) {
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> give : gives) {
            paid.add(pay(give));
        }
        return ServicesApplication.success(paid);
    }

    @JmsListener(destination = "CUSTOM_ACTIVITY_GIVE")
    public void give(String content) {
        pay(JSON.parseObject(content));
    }

    /**
     * Records the give as paid (deposit status 2, its id as the ticket) and, where it has a note,
     * sends the recorded give as JSON to the queue the note names.
     */
    private Map<String, Object> pay(Map<String, Object> body) {
        Map<String, Object> give = ServicesApplication.asked(body);
        Map<String, Object> row = new HashMap<>();
        for (String column : new String[]{"custom_id", "login", "type", "amount", "currency", "credit_limit",
                "give_content", "give_source", "note"}) {
            row.put(column, give.get(column.replace("_", "")));
        }
        row.put("deposit_status", 2);
        row.put("create_time", new java.util.Date());
        Number id = new SimpleJdbcInsert(jdbc).withTableName("finance_deposit_give")
                .usingColumns(row.keySet().toArray(new String[0])).usingGeneratedKeyColumns("id").executeAndReturnKey(row);
        jdbc.update("UPDATE finance_deposit_give SET deposit_ticket = id WHERE id = ?", id);
        Map<String, Object> paid = jdbc.queryForMap(GIVE, id);
        Object note = paid.get("note");
        if (note != null && !note.toString().isEmpty()) {
            jms.convertAndSend(note.toString(), JSON.toJSONString(paid), message -> {
                message.setLongProperty("AMQ_SCHEDULED_DELAY", giveDelay);
                return message;
            });
        }
        return paid;
    }

    @PostMapping("/finance/deposit/activity/monthly/amount")
    public Map<String, Object> monthlyAmount(@RequestBody Map<String, Object> body) {
        List<Object> args = new ArrayList<>();
        String where = where(ServicesApplication.asked(body), args);
        return ServicesApplication.success(jdbc.queryForObject("SELECT COALESCE(SUM(amount), 0)" + where, BigDecimal.class, args.toArray()));
    }

    @PostMapping("/finance/deposit/activity/monthly/amount/cids")
    public Map<String, Object> monthlyAmountByCIds(@RequestBody Map<String, Object> body) {
        List<Object> args = new ArrayList<>();
        String where = where(ServicesApplication.asked(body), args);
        Map<Long, BigDecimal> amounts = new HashMap<>();
        jdbc.query("SELECT c_id, SUM(amount)" + where + " GROUP BY c_id",
                rs -> { amounts.put(rs.getLong(1), rs.getBigDecimal(2)); }, args.toArray());
        return ServicesApplication.success(amounts);
    }

    @PostMapping("/finance/deposit/activity/surplus/amount")
    public BigDecimal surplusAmount(@RequestBody Map<String, Object> body) {
        List<Object> args = new ArrayList<>();
        String where = where(ServicesApplication.asked(body), args);
        return jdbc.queryForObject("SELECT COALESCE(SUM(amount), 0)" + where, BigDecimal.class, args.toArray());
    }

    /**
     * Whether the customer of the id, or else of the caller's session, has a deposit that
     * succeeded.
     */
    @PostMapping("/finance/deposit/activity/success")
    public Map<String, Object> success(@RequestBody(required = false) Map<String, Object> body,
                                       @RequestHeader(value = "Access-Token", required = false) String token) {
        Object customId = ServicesApplication.asked(body).get("id");
        String session = customId == null && token != null ? redis.opsForValue().get(token) : null;
        if (session != null && JSON.parseObject(session).getJSONObject("customInfo") != null) {
            customId = JSON.parseObject(session).getJSONObject("customInfo").get("id");
        }
        return ServicesApplication.success(jdbc.queryForObject(
                "SELECT COUNT(*) > 0 FROM finance_deposit WHERE deposit_status = 2 AND custom_id = ?", Boolean.class, customId));
    }

    /**
     * The succeeded deposits over what is asked: customer, login, cIds, login types and dates.
     */
    private String where(Map<String, Object> asked, List<Object> args) {
        StringBuilder sql = new StringBuilder(" FROM finance_deposit WHERE deposit_status = 2");
        for (String[] filter : new String[][]{{"customId", "custom_id = ?"}, {"login", "login = ?"},
                {"startDate", "create_time >= ?"}, {"endDate", "create_time <= ?"}}) {
            Object value = asked.get(filter[0]);
            if (value != null) {
                sql.append(" AND ").append(filter[1]);
                args.add(value instanceof Number && filter[0].endsWith("Date") ? new java.sql.Timestamp(((Number) value).longValue()) : value);
            }
        }
        for (String[] filter : new String[][]{{"cIds", "c_id"}, {"loginTypes", "login_type"}}) {
            Collection<?> values = (Collection<?>) asked.get(filter[0]);
            if (values != null) {
                sql.append(" AND ").append(filter[1]).append(" IN (NULL");
                for (Object value : values) {
                    sql.append(", ?");
                    args.add(value);
                }
                sql.append(")");
            }
        }
        return sql.toString();
    }
}
