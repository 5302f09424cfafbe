package com.legendmohe.rappid.util;

import java.util.Random;

/**
 * Replacement for the rappid number helper.
 */
public class NumberUtil {

    private static final Random RANDOM = new Random();

    /**
     * A random int in [min, max], both ends included.
     */
    public static int randInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
