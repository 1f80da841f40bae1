// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.video;

import com.crm.rely.backend.core.dto.web.video.tag.WebVideoTagDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebVideoSearchDto {

    private Long id;
    private List<WebVideoTagDto> tags;
    private Integer valid;
    private String title;
    private String image;
    private String link;
    private String lang;
    private Date time;
}
