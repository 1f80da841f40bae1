// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.info;

import java.util.List;

import lombok.Data;

@Data
public class CustomSearchGetCidEntity {

    private List<Long> cIds;
    private String country;
    private Long loginType;
    private String stamp;
    private Integer status;
    private Integer type;
}
