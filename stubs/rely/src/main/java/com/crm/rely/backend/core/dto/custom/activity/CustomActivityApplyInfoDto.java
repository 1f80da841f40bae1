// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity;

import lombok.Data;

@Data
public class CustomActivityApplyInfoDto {

    private Long groupType;
    private Long login;
    private String platform;
    private Integer status;
    private Long type;
}
