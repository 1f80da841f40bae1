// Stands in for the shared library: a customer's name, family name first for China.
package com.crm.rely.backend.util;

import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;

public class CustomInfoUtil {

    public static String getName(CustomInfoTable table) {
        return getName(table.getCountry(), table.getFirstName(), table.getLastName());
    }

    public static String getName(CustomInfoEntity entity) {
        return getName(entity.getCountry(), entity.getFirstName(), entity.getLastName());
    }

    private static String getName(String country, String firstName, String lastName) {
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        return CountryUtil.isCN(country) ? last + first : (first + " " + last).trim();
    }
}
