// Stands in for the shared library: the web_video table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.web.video.tag.WebVideoTagSaveEntity;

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
@Table(name = "web_video")
public class WebVideoTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Transient
    private List<WebVideoTagSaveEntity> tags;
    private Integer valid;
    private String title;
    private String image;
    private String link;
    private String lang;
    private Date time;
}
