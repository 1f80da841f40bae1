// Stands in for the shared library: the web_notice table.
package com.crm.rely.backend.core.pojo.table;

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
@Table(name = "web_notice")
public class WebNoticeTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Transient
    private List<Long> cIds;
    private String country;
    private Long loginType;
    private Integer type;
    private Long uploadCidId;
    private String subject;
    @Column(columnDefinition = "TEXT")
    private String content;
    private Long addUser;
}
