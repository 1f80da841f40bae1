// Stands in for the shared library: fills an InfoEntity handler argument from the login session
// that the login service keeps in Redis under the request's Access-Token.
package com.crm.rely.backend.web;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.google.common.base.Strings;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class InfoEntityResolver implements HandlerMethodArgumentResolver, WebMvcConfigurer {

    @Autowired
    private StringRedisTemplate template;

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(this);
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return InfoEntity.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer container,
                                  NativeWebRequest request, WebDataBinderFactory binderFactory) {
        String token = request.getHeader("Access-Token");
        String session = Strings.isNullOrEmpty(token) ? null : template.opsForValue().get(token);
        return session == null ? new InfoEntity() : JSON.parseObject(session, InfoEntity.class);
    }
}
