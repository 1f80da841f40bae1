// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.popup;

import java.util.Date;

import lombok.Data;

@Data
public class WebPopupAddEntity {

    private String title;
    private String content;
    private String image;
    private String link;
    private String lang;
    private Date startTime;
    private Date endTime;
    private Integer valid;
}
