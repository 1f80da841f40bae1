// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.information;

import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;

import java.util.List;

import lombok.Data;

@Data
public class WebInformationUpdateEntity {

    private Long id;
    private List<WebInformationTagSaveEntity> tags;
    private Integer topping;
    private Integer valid;
}
