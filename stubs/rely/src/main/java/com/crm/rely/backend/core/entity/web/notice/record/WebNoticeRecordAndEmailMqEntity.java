// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.notice.record;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WebNoticeRecordAndEmailMqEntity {

    private SysEmailSendEntity emailSendEntity;
    private Long cId;
}
