/*
 * Declarative Feign client to the follow-deal service that updates or cancels hundred-activity
 * subscriptions. Its base URL comes from crm.feign.follow.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.follow.deal.subscribe.FollowDealSubscribeActivityHundredUpdateEntity;
import com.crm.rely.backend.core.entity.follow.deal.subscribe.FollowDealUnSubscribeActivityHundredUpdateEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The follow-deal service's subscriptions of the hundred activity.
 */
@FeignClient(name = "follow", contextId = "followDealSubscribeFeignService", url = "${crm.feign.follow}")
public interface FollowDealSubscribeFeignService {

    /**
     * Posts the update entity and returns the shared result envelope.
     */
    @PostMapping("/follow/deal/subscribe/activity/update")
    BaseResultDto activityUpdate(@RequestBody FollowDealSubscribeActivityHundredUpdateEntity entity);

    /**
     * Posts the unsubscribe entity.
     */
    @PostMapping("/follow/deal/subscribe/activity/unsubscribe")
    BaseResultDto activityUnsubscribe(@RequestBody FollowDealUnSubscribeActivityHundredUpdateEntity entity);
}
