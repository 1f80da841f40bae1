// Stands in for the shared library: whether a customer's country is China.
package com.crm.rely.backend.util;

public class CountryUtil {

    public static final String CN = "CN";

    public static boolean isCN(String country) {
        return CN.equalsIgnoreCase(country);
    }
}
