// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentRankingDto {

    private Date addTime;
    private Long login;
    private String name;
    private String rank;
    private String rate;
}
