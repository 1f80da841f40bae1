// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.give;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityGiveDeleteEntity {

    private List<Long> ids;
}
