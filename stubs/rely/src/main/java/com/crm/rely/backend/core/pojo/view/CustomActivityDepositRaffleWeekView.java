// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekView {

    private String content;
    private Long id;
    private Long customId;
    private Long cId;
    private String account;
    private String name;
    private Long agentId;
    private String country;
    private String countryName;
    private String countryEnName;
    private String serial;
    private Integer status;
    private Integer marketStatus;
    private Integer customSubmitStatus;
    private String nickname;
    private Date addTime;
}
