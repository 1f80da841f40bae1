// Stands in for the shared library: the web_upload_cid table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailAddEntity;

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
@Table(name = "web_upload_cid")
public class WebUploadCidTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private Integer number;
    @Transient
    private List<WebUploadCidDetailAddEntity> detailAddEntities;
    private Long addUser;
}
