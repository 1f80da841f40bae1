// Stands in for the shared library: the web_information table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;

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
@Table(name = "web_information")
public class WebInformationTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Transient
    private List<WebInformationTagSaveEntity> tags;
    private Integer topping;
    private Integer valid;
    private String title;
    @Column(columnDefinition = "TEXT")
    private String content;
    private String image;
    private String lang;
    private Integer type;
    private Date time;
}
