// Stands in for the shared library: sends a message to an ActiveMQ queue as JSON text.
package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;

import org.apache.activemq.ScheduledMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

@Service
public class MqSendService {

    @Autowired
    private JmsTemplate jmsTemplate;

    public void send(String destination, Object payload) {
        jmsTemplate.convertAndSend(destination, text(payload));
    }

    /**
     * Sends after the delay, through the broker's scheduled delivery.
     */
    public void send(String destination, Object payload, long delayMilliseconds) {
        jmsTemplate.convertAndSend(destination, text(payload), message -> {
            message.setLongProperty(ScheduledMessage.AMQ_SCHEDULED_DELAY, delayMilliseconds);
            return message;
        });
    }

    private static String text(Object payload) {
        return payload instanceof String ? (String) payload : JSON.toJSONString(payload);
    }
}
