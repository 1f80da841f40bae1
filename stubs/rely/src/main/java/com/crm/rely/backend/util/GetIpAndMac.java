// Stands in for the shared library: the address a request came from.
package com.crm.rely.backend.util;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

public class GetIpAndMac {

    public static String getIp(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (!Strings.isNullOrEmpty(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
