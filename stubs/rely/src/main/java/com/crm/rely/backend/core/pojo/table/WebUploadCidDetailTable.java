// Stands in for the shared library: the web_upload_cid_detail table.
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
@Table(name = "web_upload_cid_detail")
public class WebUploadCidDetailTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "c_id")
    private Long CId;
    private Long uploadCidId;
    private String uploadCidName;
}
