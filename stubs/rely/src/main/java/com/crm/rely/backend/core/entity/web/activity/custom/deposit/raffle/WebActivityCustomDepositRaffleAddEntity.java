// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityCustomDepositRaffleAddEntity {

    private Integer valid;
    private String title;
    private String content;
    private Date startTime;
    private Date endTime;
}
