// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.popup;

import java.util.Date;

import lombok.Data;

@Data
public class WebPopupSearchDto {

    private Long id;
    private String title;
    private String content;
    private String image;
    private String link;
    private String lang;
    private Date startTime;
    private Date endTime;
    private Integer valid;
}
