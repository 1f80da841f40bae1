// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.give;

import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityGiveAddEntity {

    private List<WebActivityGiveAgentSaveEntity> agentIbNos;
    private List<String> countrys;
    private List<WebActivityGiveLoginTypeSaveEntity> loginTypes;
    private Integer valid;
}
