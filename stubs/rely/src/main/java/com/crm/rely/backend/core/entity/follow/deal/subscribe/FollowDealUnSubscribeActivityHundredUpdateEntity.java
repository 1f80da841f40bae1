// Stands in for the shared library.
package com.crm.rely.backend.core.entity.follow.deal.subscribe;

import lombok.Data;

@Data
public class FollowDealUnSubscribeActivityHundredUpdateEntity {

    private Integer endValid;
    private Long login;
}
