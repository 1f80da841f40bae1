// Stands in for the shared library.
package com.crm.rely.backend.core.entity.follow.deal.subscribe;

import lombok.Data;

@Data
public class FollowDealSubscribeActivityHundredUpdateEntity {

    private Integer distributionValid;
    private Integer endValid;
    private Long followLogin;
    private Long id;
    private Integer show;
}
