// Stands in for the shared library.
package com.crm.rely.backend.core.entity.activity.baidu;

import lombok.Data;

@Data
public class ActivityBaidu202406AddEntity {

    private String areaCode;
    private String number;
    private String email;
}
