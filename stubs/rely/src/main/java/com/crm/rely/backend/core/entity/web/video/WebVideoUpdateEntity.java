// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.video;

import com.crm.rely.backend.core.entity.web.video.tag.WebVideoTagSaveEntity;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebVideoUpdateEntity {

    private Long id;
    private List<WebVideoTagSaveEntity> tags;
    private Integer valid;
    private String title;
    private String image;
    private String link;
    private String lang;
    private Date time;
}
