// Stands in for the shared library.
package com.crm.rely.backend.core.dto.user.information;

import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class UserInformationSearchPageDto {

    private Long id;
    private List<WebInformationTagDto> tags;
    private String title;
    private String lang;
    private Integer type;
    private Date time;
    private Integer read;
}
