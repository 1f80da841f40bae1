// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.book;

import java.util.Date;

import lombok.Data;

@Data
public class WebEbookSearchDto {

    private Long id;
    private String title;
    private String image;
    private String link;
    private String lang;
    private Date time;
    private Integer valid;
}
