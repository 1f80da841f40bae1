// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.book;

import java.util.Date;

import lombok.Data;

@Data
public class WebEbookUpdateEntity {

    private Long id;
    private Integer valid;
    private String title;
    private String image;
    private String link;
    private String lang;
    private Date time;
}
