// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import lombok.Data;

@Data
public class WebActivityOcFollowDto {
}
