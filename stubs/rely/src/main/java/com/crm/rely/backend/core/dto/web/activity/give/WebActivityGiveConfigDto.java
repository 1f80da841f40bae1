// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.give;

import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityGiveConfigDto {

    private BigDecimal amountLimit;
    private String content;
    private List<String> countrys;
    private String coverUrl;
    private Date endTime;
    private BigDecimal giveRate;
    private Long id;
    private List<Long> loginTypes;
    private Date revokeDate;
    private Date startTime;
    private String subTitle;
    private String title;
    private Integer number;
    private List<WebActivityGiveAgentSaveEntity> agentIbNos;
    private Integer valid;
}
