// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityOcSearchDto {

    private Long id;
    private String name;
    private String phone;
    private String email;
    private String country;
    private Integer status;
    private Long allocationAgentId;
    private String allocationAgentName;
    private Date allocationTime;
    private Integer number;
    private String serial;
    private Integer registerValid;
    private Long cId;
    private Integer payValid;
    private Integer recovery;
}
