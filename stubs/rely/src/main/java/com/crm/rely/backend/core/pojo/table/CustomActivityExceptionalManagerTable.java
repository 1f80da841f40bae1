// Stands in for the shared library: the custom_activity_exceptional_manager table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_exceptional_manager")
public class CustomActivityExceptionalManagerTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Integer activityStatus;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private String closeFunctions;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Long login;
    private String name;
    private Integer restore;
}
