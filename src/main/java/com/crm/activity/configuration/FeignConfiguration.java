/*
 * Adds headers to each outgoing Feign request. Access-Token and Language are copied from the
 * servlet request bound to the current thread, and a freshly generated Feign-Token is added. The
 * Access-Token actually sent is then cached in Redis with the Feign-Token as its key.
 */
package com.crm.activity.configuration;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignConfiguration implements RequestInterceptor {
    @Autowired
    private RedisService redisService;

    @Override
    public void apply(RequestTemplate requestTemplate) {

        ServletRequestAttributes attributes =
                (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String token = null;
        String language = null;
        // Outside a servlet request thread attributes is null, leaving token and language null.
        if (null != attributes) {
            HttpServletRequest request = attributes.getRequest();
            token = request.getHeader("Access-Token");
            language = request.getHeader("Language");
        }

        String feignToken = UUIDUtil.getUUID();
        // With no incoming token the generated value fills both Access-Token and Feign-Token, so
        // the cached entry maps the key to itself.
        if (Strings.isNullOrEmpty(token)) {
            token = feignToken;
        }

        requestTemplate.header("Access-Token", new String[]{token});
        requestTemplate.header("Feign-Token", new String[]{feignToken});
        requestTemplate.header("Language", new String[]{language});

        // A Redis failure is only printed; the headers are already set, so the call still
        // proceeds.
        try {
            //以 feignToken 为键缓存 token
            redisService.saveObject(feignToken, token, 300000L);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }
}
