// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.info;

import lombok.Data;

@Data
public class CustomInfoEntity {

    private Long agentId;
    private Long cId;
    private String country;
    private String firstName;
    private Long id;
    private String lastName;
    private String state;
}
