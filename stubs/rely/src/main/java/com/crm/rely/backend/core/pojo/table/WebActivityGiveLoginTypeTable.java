// Stands in for the shared library: the web_activity_give_login_type table.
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
@Table(name = "web_activity_give_login_type")
public class WebActivityGiveLoginTypeTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long activityId;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long loginType;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private String ip;
    private Date time;
    private Long userId;
}
