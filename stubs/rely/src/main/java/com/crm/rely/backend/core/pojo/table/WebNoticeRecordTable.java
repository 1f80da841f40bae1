// Stands in for the shared library: the web_notice_record table.
package com.crm.rely.backend.core.pojo.table;

import java.util.Date;
import java.util.List;
import java.util.Map;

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
@Table(name = "web_notice_record")
public class WebNoticeRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(columnDefinition = "TEXT")
    private String content;
    private String name;
    @Column(name = "`read`")
    private Integer read;
    private String subject;
    private Long customId;
    @Column(name = "c_id")
    private Long CId;
    private String country;
    private String countryEnName;
    private String countryName;
    @Transient
    private Map<String,String> map;
    private Long noticeId;
    private String templateName;
    private Integer type;
    @Transient
    private List<Long> cIds;
    private Long loginType;
    private Long uploadCidId;
    @Transient
    private List<Long> ids;
    private Date readTime;
}
