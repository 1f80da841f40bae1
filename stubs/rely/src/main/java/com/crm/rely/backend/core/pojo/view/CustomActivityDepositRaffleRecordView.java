// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleRecordView {

    private Long id;
    private Long customId;
    private Long cId;
    private String name;
    private Long agentId;
    private String country;
    private String countryName;
    private String countryEnName;
    private Long raffleId;
    private Long raffleNumberRecordId;
    private String content;
    private Date addTime;
}
