// Stands in for the shared library: the custom_activity_surplus_operate table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_surplus_operate")
public class CustomActivitySurplusOperateTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date addTime;
    private Long addUser;
    private Long giveId;
    private String operate;
    private Long operateId;
    private String operateName;
    private Integer operateType;
}
