// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload;

import java.util.List;

import lombok.Data;

@Data
public class WebUploadCidDeleteEntity {

    private List<Long> ids;
}
