// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.information;

import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebInformationSearchDto {

    private Long id;
    private List<WebInformationTagDto> tags;
    private Integer topping;
    private Integer valid;
    private String title;
    private String content;
    private String image;
    private String lang;
    private Integer type;
    private Date time;
}
