// Stands in for the shared library: the activity_dubai_exhibition_country_config table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "activity_dubai_exhibition_country_config")
public class ActivityDubaiExhibitionCountryConfigTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String countryCode;
    private String countryName;
    private String domain;
    private Integer valid;
}
