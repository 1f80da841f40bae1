// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.give;

import com.crm.rely.backend.core.dto.web.activity.give.agent.WebActivityGiveAgentDto;
import com.crm.rely.backend.core.dto.web.activity.give.type.WebActivityGiveLoginTypeDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityGiveSearchDto {

    private List<WebActivityGiveAgentDto> agentIbNos;
    private String content;
    private List<String> countrys;
    private Long id;
    private List<WebActivityGiveLoginTypeDto> loginTypes;
    private Integer number;
    private Integer valid;
    private String title;
    private String subTitle;
    private String coverUrl;
    private Date startTime;
    private Date endTime;
    private Date revokeDate;
    private BigDecimal giveRate;
    private BigDecimal amountLimit;
}
