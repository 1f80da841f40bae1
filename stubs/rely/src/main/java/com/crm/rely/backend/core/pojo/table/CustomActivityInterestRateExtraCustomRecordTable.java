// Stands in for the shared library: the custom_activity_interest_rate_extra_custom_record table.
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
@Table(name = "custom_activity_interest_rate_extra_custom_record")
public class CustomActivityInterestRateExtraCustomRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    private Long extraConfigId;
    @Column(name = "c_id")
    private Long CId;
    private Date addTime;
    private Date modifyTime;
}
