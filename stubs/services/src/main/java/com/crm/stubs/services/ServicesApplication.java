// Stands in for the other CRM services that the activity service calls (finance, account,
// follow-deal, push) and for the shared ActiveMQ broker, with scheduled delivery on.
package com.crm.stubs.services;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.activemq.broker.BrokerService;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ServicesApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServicesApplication.class, args);
    }

    @Bean(initMethod = "start", destroyMethod = "stop")
    public BrokerService broker(@Value("${spring.activemq.broker-url}") String url) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setSchedulerSupport(true);
        broker.setUseJmx(false);
        broker.addConnector(url);
        return broker;
    }

    /**
     * The answer the CRM services give: code 200, "success" and the data.
     */
    static Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("msg", "success");
        result.put("data", data);
        return result;
    }

    /**
     * A request body whose property names are read in any case (the callers' JSON writes cId as cid).
     */
    static Map<String, Object> asked(Map<String, Object> body) {
        Map<String, Object> asked = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (body != null) {
            asked.putAll(body);
        }
        return asked;
    }
}
