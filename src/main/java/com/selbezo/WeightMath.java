/*
 * Converts raw weights to whole percentages, and rescales a percentage set after one entry
 * changes. Both use floor-then-largest-remainder rounding, so the parts add up to exactly 100
 * whenever any weight is positive.
 */
package com.selbezo;

import java.util.Arrays;

/** Largest-remainder allocation keeps percentages totalling 100. */
public final class WeightMath {
    /**
     * Negative weights count as zero, and with no positive weight all results are zero. Example
     * [1,1,1]: each exact share is 33.33, the floors give 33 each with 1 point left, and the first
     * index wins the tie, giving [34,33,33].
     */
    public static int[] toPercent(int[] weights) {
        long total = 0;
        for (int weight : weights) {
            total += Math.max(0, weight);
        }

        int[] result = new int[weights.length];
        if (total <= 0) {
            return result;
        }

        double[] remainders = new double[weights.length];
        int distributed = 0;
        for (int i = 0; i < weights.length; i++) {
            double exact = Math.max(0, weights[i]) * 100.0D / total;
            result[i] = (int) Math.floor(exact);
            remainders[i] = exact - result[i];
            distributed += result[i];
        }

        int left = 100 - distributed;
        while (left-- > 0) {
            int best = 0;
            for (int i = 1; i < result.length; i++) {
                if (remainders[i] > remainders[best]) {
                    best = i;
                }
            }
            result[best]++;
            // Marking the winner stops it from taking a second leftover point.
            remainders[best] = -1.0D;
        }
        return result;
    }

    /** Changes one quality to the requested percentage and redistributes the remainder proportionally. */
    public static void adjustPercent(int[] weights, int selectedIndex, int delta) {
        // Works in place on percentages: the selected entry is clamped to 0..100 and the others
        // share the rest in proportion to their old values. Example [50,30,20] with index 0 and
        // delta 10 gives selected 60, remaining 40, and others 24 and 16.
        if (weights.length < 2 || selectedIndex < 0 || selectedIndex >= weights.length) {
            throw new IllegalArgumentException("Invalid weight distribution");
        }

        int selected = Math.max(0, Math.min(100, weights[selectedIndex] + delta));
        int remaining = 100 - selected;
        int othersTotal = 0;
        for (int i = 0; i < weights.length; i++) {
            if (i != selectedIndex) {
                othersTotal += Math.max(0, weights[i]);
            }
        }

        weights[selectedIndex] = selected;
        // If every other entry is zero, the whole remainder goes to the first index that is not
        // selected, so [100,0,0] with delta -20 becomes [80,20,0].
        if (othersTotal <= 0) {
            Arrays.fill(weights, 0);
            weights[selectedIndex] = selected;
            int recipient = selectedIndex == 0 ? 1 : 0;
            weights[recipient] = remaining;
            return;
        }

        double[] remainders = new double[weights.length];
        int distributed = 0;
        for (int i = 0; i < weights.length; i++) {
            if (i == selectedIndex) {
                continue;
            }
            double exact = (double) Math.max(0, weights[i]) * remaining / othersTotal;
            weights[i] = (int) Math.floor(exact);
            remainders[i] = exact - weights[i];
            distributed += weights[i];
        }

        int left = remaining - distributed;
        while (left-- > 0) {
            // Starts at -1 rather than 0 because index 0 may be the selected entry.
            int best = -1;
            for (int i = 0; i < weights.length; i++) {
                if (i == selectedIndex) {
                    continue;
                }
                if (best < 0 || remainders[i] > remainders[best]) {
                    best = i;
                }
            }
            weights[best]++;
            remainders[best] = -1.0D;
        }
    }

    private WeightMath() {}
}
