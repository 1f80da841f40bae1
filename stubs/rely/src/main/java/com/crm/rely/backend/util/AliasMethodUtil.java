// Stands in for the shared library: picks an index at random, weighted by the given probabilities.
package com.crm.rely.backend.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class AliasMethodUtil {

    private final List<Double> probabilities;

    public AliasMethodUtil(List<Double> probabilities) {
        this.probabilities = probabilities;
    }

    public int next() {
        double sum = 0;
        for (Double probability : probabilities) {
            sum += probability;
        }
        double point = ThreadLocalRandom.current().nextDouble() * sum;
        for (int i = 0; i < probabilities.size(); i++) {
            point -= probabilities.get(i);
            if (point < 0) {
                return i;
            }
        }
        return probabilities.size() - 1;
    }
}
