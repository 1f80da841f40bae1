// Stands in for the shared library.
package com.crm.rely.backend.core.entity.system.email;

import com.crm.rely.backend.core.constant.EmailSendEnum;

import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class SysEmailSendEntity {

    private String addIp;
    private Date addTime;
    private String content;
    private EmailSendEnum emailSendEnum;
    private Map<String,String> map;
    private String subject;
    private String templateName;
    private String users;
}
