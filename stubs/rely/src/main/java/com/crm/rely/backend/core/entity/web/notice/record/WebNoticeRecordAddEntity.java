// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.notice.record;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class WebNoticeRecordAddEntity {

    private Long cId;
    private String content;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Map<String,String> map;
    private String name;
    private Long noticeId;
    private Integer read;
    private String subject;
    private String templateName;
    private Integer type;
    private List<Long> cIds;
    private Long loginType;
    private Long uploadCidId;
}
