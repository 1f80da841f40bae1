// Stands in for the shared library: the result every endpoint and Feign call answers with.
package com.crm.rely.backend.core.dto.base;

import lombok.Data;

@Data
public class BaseResultDto<T> {

    public static final int SUCCESS_CODE = 200;
    public static final int ERROR_CODE = 500;

    private Integer code;
    private String msg;
    private T data;

    public static <T> BaseResultDto<T> success() {
        return success("success", null);
    }

    public static <T> BaseResultDto<T> success(T data) {
        return success("success", data);
    }

    public static <T> BaseResultDto<T> success(String msg, T data) {
        BaseResultDto<T> result = new BaseResultDto<>();
        result.setCode(SUCCESS_CODE);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    public static <T> BaseResultDto<T> error(String msg) {
        BaseResultDto<T> result = new BaseResultDto<>();
        result.setCode(ERROR_CODE);
        result.setMsg(msg);
        return result;
    }
}
