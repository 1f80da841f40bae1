// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.notice.record;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebNoticeRecordReadEntity {

    private Long customId;
    private List<Long> ids;
    private Integer read;
    private Date readTime;
}
