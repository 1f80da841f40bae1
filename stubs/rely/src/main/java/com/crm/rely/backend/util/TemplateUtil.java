// Stands in for the shared library: fills a template's placeholders.
package com.crm.rely.backend.util;

import java.util.Map;

public class TemplateUtil {

    public static String replace(String template, Map<String, String> values) {
        if (template == null) {
            return null;
        }
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
