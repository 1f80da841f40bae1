// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class CustomActivityHundredView {

    private Long id;
}
