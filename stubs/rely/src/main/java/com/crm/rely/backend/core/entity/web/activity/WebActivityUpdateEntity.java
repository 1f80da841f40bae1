// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity;

import com.crm.rely.backend.core.entity.web.activity.close.function.WebActivityCloseFunctionSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.group.type.WebActivityGroupTypeSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.login.type.WebActivityLoginTypeSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.tag.WebActivityTagSaveEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityUpdateEntity {

    private List<WebActivityCloseFunctionSaveEntity> closeFunctions;
    private List<String> countrys;
    private List<WebActivityGroupTypeSaveEntity> groupTypes;
    private Long id;
    private List<WebActivityLoginTypeSaveEntity> loginTypes;
    private List<WebActivityTagSaveEntity> tags;
    private Integer valid;
    private String title;
    private String subTitle;
    private String content;
    private String lang;
    private Date startTime;
    private Date endTime;
    private Date deliveryTime;
    private String activityImage;
    private String advertImage;
    private String advertUrl;
    private String coverImage;
    private String hot;
    private String seniorSetting;
    private Long groupTypeActivity;
    private Long groupTypeComplete;
    private BigDecimal giveAmount;
    private Integer fundType;
    private Integer creditLoss;
}
