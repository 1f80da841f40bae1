// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class CustomInfoGetCidView {

    private Long cId;
    private Long customId;
    private String name;
    private String country;
    private String countryName;
    private String countryEnName;
}
