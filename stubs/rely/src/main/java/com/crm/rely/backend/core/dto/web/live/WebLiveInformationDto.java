// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.live;

import lombok.Data;

@Data
public class WebLiveInformationDto {
}
