// Stands in for the shared library: the activity_dubai_exhibition table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "activity_dubai_exhibition")
public class ActivityDubaiExhibitionTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String areaCode;
    private String countryName;
    private String domain;
    private String number;
    private String countryCode;
    private String email;
}
