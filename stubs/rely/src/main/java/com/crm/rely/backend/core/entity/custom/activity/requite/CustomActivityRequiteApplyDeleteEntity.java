// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.requite;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityRequiteApplyDeleteEntity {

    private List<Long> ids;
}
