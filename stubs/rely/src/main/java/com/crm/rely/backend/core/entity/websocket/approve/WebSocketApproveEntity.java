// Stands in for the shared library.
package com.crm.rely.backend.core.entity.websocket.approve;

import java.util.Date;

import lombok.Data;

@Data
public class WebSocketApproveEntity {

    private String newsType;
    private String approveDesc;
    private Date approveTime;
    private String approveUser;
    private Long id;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private Long pushMessageId;
    private Integer status;
}
