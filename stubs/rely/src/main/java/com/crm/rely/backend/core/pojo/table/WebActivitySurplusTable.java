// Stands in for the shared library: the web_activity_surplus table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.activity.surplus.CustomActivitySurplusRuleEntity;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "web_activity_surplus")
public class WebActivitySurplusTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private String state;
    private Date startTime;
    private Date endTime;
    @Transient
    private List<CustomActivitySurplusRuleEntity> rulelist;
}
