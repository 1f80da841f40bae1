// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class CustomActivityHundredLoginView {

    private Long agentId;
    private Float balance;
    private Float credit;
    private String currency;
    private String dealLogin;
    private Float floating;
    private String followLogin;
    private Long groupType;
    private Long login;
    private String platform;
    private Integer type;
}
