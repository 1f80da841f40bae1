// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.give;

import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityGiveAddEntity {

    private List<WebActivityGiveAgentSaveEntity> agentIbNos;
    private List<String> countrys;
    private List<WebActivityGiveLoginTypeSaveEntity> loginTypes;
    private Integer valid;
    private String title;
    private String subTitle;
    private String content;
    private String coverUrl;
    private Date startTime;
    private Date endTime;
    private Date revokeDate;
    private BigDecimal giveRate;
    private BigDecimal amountLimit;
}
