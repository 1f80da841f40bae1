// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity;

import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.dto.web.activity.group.type.WebActivityGroupTypeDto;
import com.crm.rely.backend.core.dto.web.activity.login.type.WebActivityLoginTypeDto;
import com.crm.rely.backend.core.dto.web.activity.tag.WebActivityTagDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivitySearchDto {

    private List<WebActivityCloseFunctionDto> closeFunctions;
    private List<String> countrys;
    private List<WebActivityGroupTypeDto> groupTypes;
    private Long id;
    private List<WebActivityLoginTypeDto> loginTypes;
    private List<WebActivityTagDto> tags;
    private String activityImage;
    private String advertImage;
    private String advertUrl;
    private String content;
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
}
