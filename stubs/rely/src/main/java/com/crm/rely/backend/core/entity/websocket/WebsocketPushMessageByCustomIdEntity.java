// Stands in for the shared library.
package com.crm.rely.backend.core.entity.websocket;

import lombok.Data;

@Data
public class WebsocketPushMessageByCustomIdEntity {

    private Long customId;
    private Object data;
}
