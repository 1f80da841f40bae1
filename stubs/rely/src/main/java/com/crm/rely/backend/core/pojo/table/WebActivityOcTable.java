// Stands in for the shared library: the web_activity_oc table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "web_activity_oc")
public class WebActivityOcTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long allocationAgentId;
    private Date allocationTime;
    @Column(name = "c_id")
    private Long CId;
    private Integer number;
    private Integer registerValid;
    private String serial;
    private Integer status;
    private String country;
    private String email;
    private String name;
    private String phone;
    private Integer payValid;
    private Integer recovery;
    @Transient
    private List<Long> ids;
}
