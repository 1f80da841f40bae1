// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.notice;

import lombok.Data;

@Data
public class WebNoticeDto {

    private Long id;
    private String subject;
    private String content;
    private Integer type;
    private String country;
    private Long loginType;
    private Long uploadCidId;
    private Long addUser;
}
