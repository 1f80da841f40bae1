// Stands in for the shared library.
package com.crm.rely.backend.core.entity.activity;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDubaiExhibitionListSearchEntity extends PageSearchEntity {

    private String countryCode;
    private List<String> countrys;
    private String userEmail;
}
