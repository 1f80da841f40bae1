// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom;

import lombok.Data;

@Data
public class CustomGetCidDto {

    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private String name;
}
