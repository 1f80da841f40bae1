// Stands in for the shared library: answers a refusal as a result that carries its message key.
package com.crm.rely.backend.exception;

import com.crm.rely.backend.core.dto.base.BaseResultDto;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ExceptionAdvice {

    @ExceptionHandler({ServiceException.class, ControllerException.class})
    public BaseResultDto<Object> refused(Exception e) {
        return BaseResultDto.error(e.getMessage());
    }
}
