// Stands in for the shared library: cuts a list into batches.
package com.crm.rely.backend.util;

import java.util.ArrayList;
import java.util.List;

public class ListSplitUtil {

    public static final int SIZE = 500;

    public static <T> List<List<T>> split(List<T> list) {
        List<List<T>> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i += SIZE) {
            lists.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + SIZE))));
        }
        return lists;
    }
}
