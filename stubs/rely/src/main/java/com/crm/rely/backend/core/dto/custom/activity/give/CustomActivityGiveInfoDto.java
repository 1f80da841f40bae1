// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.give;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityGiveInfoDto {

    private Date applicationEndTime;
    private Date applicationStartTime;
    private String content;
    private String coverUrl;
    private List<Long> loginTypes;
    private Integer show;
    private String subTitle;
    private String title;
    private Integer useApply;
}
