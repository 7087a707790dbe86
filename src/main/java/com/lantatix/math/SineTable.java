/*
 * Builds the table once, in a static initializer, adding 0.5 before floor so that each value is
 * rounded; horizontalWave is that same array, not a copy.
 */
package com.lantatix.math;

/** Wave tables: round(1024 * sin(i degrees)) for i = 0..359. */
public class SineTable {
    public static final int[] verticalWave = new int[360];
    public static final int[] horizontalWave = verticalWave;

    static {
        for (int i = 0; i < 360; i++) {
            verticalWave[i] = (int) Math.floor(1024 * Math.sin(Math.toRadians(i)) + 0.5);
        }
    }
}
