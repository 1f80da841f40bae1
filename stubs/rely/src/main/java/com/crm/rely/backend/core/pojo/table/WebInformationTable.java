// Stands in for the shared library: the web_information table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;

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
@Table(name = "web_information")
public class WebInformationTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Transient
    private List<WebInformationTagSaveEntity> tags;
    private Integer topping;
    private Integer valid;
}
