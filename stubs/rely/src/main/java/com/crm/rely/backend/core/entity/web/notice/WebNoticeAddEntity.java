// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.notice;

import java.util.List;

import lombok.Data;

@Data
public class WebNoticeAddEntity {

    private List<Long> cIds;
    private String country;
    private Long loginType;
    private Integer type;
    private Long uploadCidId;
    private String subject;
    private String content;
    private Long addUser;
}
