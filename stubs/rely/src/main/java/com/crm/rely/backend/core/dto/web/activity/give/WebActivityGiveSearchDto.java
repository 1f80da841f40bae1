// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.give;

import com.crm.rely.backend.core.dto.web.activity.give.agent.WebActivityGiveAgentDto;
import com.crm.rely.backend.core.dto.web.activity.give.type.WebActivityGiveLoginTypeDto;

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
}
