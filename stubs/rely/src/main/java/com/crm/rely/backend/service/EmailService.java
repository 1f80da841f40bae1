// Stands in for the shared library: hands a mail to the mail sender over the EMAIL.NEW queue.
package com.crm.rely.backend.service;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    @Autowired
    private MqSendService mqSendService;

    public void sendEmail(SysEmailSendEntity entity) {
        mqSendService.send("EMAIL.NEW", entity);
    }
}
