// Stands in for the shared library: a number written as a percentage.
package com.crm.rely.backend.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatFormat {

    public static String formatToPercent(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }
}
