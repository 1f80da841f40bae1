// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.notice;

import lombok.Data;

@Data
public class WebNoticeDto {
}
