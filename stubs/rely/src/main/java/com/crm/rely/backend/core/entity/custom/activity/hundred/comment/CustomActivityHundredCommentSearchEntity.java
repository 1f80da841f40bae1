// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.comment;

import lombok.Data;

@Data
public class CustomActivityHundredCommentSearchEntity {

    private Long hundredId;
}
