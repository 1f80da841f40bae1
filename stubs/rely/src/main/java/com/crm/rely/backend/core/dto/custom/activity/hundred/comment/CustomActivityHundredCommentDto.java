// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred.comment;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityHundredCommentDto {

    private Long id;
    private Long hundredId;
    private String content;
    private Date addTime;
}
