/*
 * Declarative Feign client to the push service, which sends a notice to a customer. Its base URL
 * comes from crm.feign.push.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The push service: messages to a customer's open pages.
 */
@FeignClient(name = "push", contextId = "pushMessageFeignService", url = "${crm.feign.push}")
public interface PushMessageFeignService {

    /**
     * Posts the message and the customer id, and returns the shared envelope.
     */
    @PostMapping("/push/message/custom/id/notice")
    BaseResultDto pushMessageCustomIdNotice(@RequestBody WebsocketPushMessageByCustomIdEntity entity);
}
