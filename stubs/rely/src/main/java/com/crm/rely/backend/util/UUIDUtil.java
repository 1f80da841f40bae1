// Stands in for the shared library: random identifiers.
package com.crm.rely.backend.util;

import java.util.UUID;

public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
