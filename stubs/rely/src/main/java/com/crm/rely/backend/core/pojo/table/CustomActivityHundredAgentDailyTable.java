// Stands in for the shared library: the custom_activity_hundred_agent_daily table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_hundred_agent_daily")
public class CustomActivityHundredAgentDailyTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;
    private Long login;
    private String name;
    @Column(name = "`rank`")
    private String rank;
    private Double rate;
}
