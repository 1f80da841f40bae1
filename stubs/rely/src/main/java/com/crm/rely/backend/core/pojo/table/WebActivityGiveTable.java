// Stands in for the shared library: the web_activity_give table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "web_activity_give")
public class WebActivityGiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String countrys;
    private Integer number;
    @Transient
    private List<WebActivityGiveAgentSaveEntity> agentIbNos;
    @Transient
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
