// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.login;

import java.util.Date;

import lombok.Data;

@Data
public class CustomLoginUpdateGroupTypeEntity {

    private Long groupType;
    private Long login;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
