// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity.baidu;

import lombok.Data;

@Data
public class ActivityBaidu202406Dto {

    private String number;
    private String areaCode;
    private String email;
}
