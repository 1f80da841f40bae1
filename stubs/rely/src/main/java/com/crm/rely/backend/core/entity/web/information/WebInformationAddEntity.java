// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.information;

import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebInformationAddEntity {

    private List<WebInformationTagSaveEntity> tags;
    private Integer topping;
    private Integer valid;
    private String title;
    private String content;
    private String image;
    private String lang;
    private Integer type;
    private Date time;
}
