// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredEliteAgentRankingListEntity extends PageSearchEntity {

    private Date date;
}
