// Stands in for the shared library: order numbers made of a prefix, the time and random digits.
package com.crm.rely.backend.util;

import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class GetRandom {

    public static String getOrderNo(String prefix) {
        return getOrderNoByFormat("yyyyMMddHHmmss", prefix);
    }

    public static String getOrderNoByFormat(String pattern, String prefix) {
        return prefix + DateUtil.format(pattern, new Date()) + ThreadLocalRandom.current().nextInt(100000, 1000000);
    }
}
