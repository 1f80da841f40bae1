// Stands in for the shared library.
package com.crm.rely.backend.core.entity.websocket.notice;

import lombok.Data;

@Data
public class WebSocketCustomNoticeReadEntity {

    private Integer count;
    private String newsType;
}
