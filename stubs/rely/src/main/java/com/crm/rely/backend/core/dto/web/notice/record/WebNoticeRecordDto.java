// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.notice.record;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class WebNoticeRecordDto {

    private String content;
    private String name;
    private Integer read;
    private String subject;
    private Long id;
    private Long customId;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Map<String,String> map;
    private Long noticeId;
    private String templateName;
    private Integer type;
    private List<Long> cIds;
    private Long loginType;
    private Long uploadCidId;
    private List<Long> ids;
    private Date readTime;
}
