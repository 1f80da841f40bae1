// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.notice.record;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebNoticeRecordSearchPageEntity extends PageSearchEntity {

    private Long addUser;
    private Long customId;
    private Integer read;
    private Long noticeId;
}
