// Stands in for the shared library: the web_activity table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.activity.close.function.WebActivityCloseFunctionSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.group.type.WebActivityGroupTypeSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.login.type.WebActivityLoginTypeSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.tag.WebActivityTagSaveEntity;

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
@Table(name = "web_activity")
public class WebActivityTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String activityImage;
    private String advertImage;
    private String advertUrl;
    private String content;
    private String countrys;
    private String coverImage;
    private Integer creditLoss;
    private Date deliveryTime;
    private Date endTime;
    private Integer fundType;
    private BigDecimal giveAmount;
    private Long groupTypeActivity;
    private Long groupTypeComplete;
    private String hot;
    private String lang;
    private Integer number;
    private String seniorSetting;
    private Date startTime;
    private String subTitle;
    private String title;
    private Integer valid;
    @Transient
    private List<WebActivityCloseFunctionSaveEntity> closeFunctions;
    @Transient
    private List<WebActivityGroupTypeSaveEntity> groupTypes;
    @Transient
    private List<WebActivityLoginTypeSaveEntity> loginTypes;
    @Transient
    private List<WebActivityTagSaveEntity> tags;
}
