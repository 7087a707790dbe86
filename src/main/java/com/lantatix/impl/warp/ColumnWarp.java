/*
 * Moves each column of a source image down by its own offset read from a sine table, so the
 * picture ripples across its width. The setters store amplitude, phase and segment count, and the
 * next warp call reads them. warp either allocates a destination or writes into one passed in.
 */
package com.lantatix.impl.warp;

import com.lantatix.api.RasterSource;
import com.lantatix.impl.buffer.PixelBuffer;
import com.lantatix.math.SineTable;

public class ColumnWarp {
    /**
     * With the default amplitude of 0, no offsets are computed and warp is a plain copy.
     */
    private int amplitude = 0;
    private int phase = 0;
    private int segments = 1;

    public RasterSource warp(RasterSource rasterSource) {
        return warpInto(rasterSource, null);
    }

    public void setAmplitude(int amplitude) {
        this.amplitude = amplitude;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setSegments(int segments) {
        this.segments = segments;
    }

    // Shifts every column vertically by a sine-based offset.
    private RasterSource warpInto(RasterSource rasterSource, RasterSource rasterSource2) {
        int[] pixels = rasterSource.getPixels();
        if (rasterSource2 == null) {
            // A new destination has the same width plus 2*amplitude extra rows, room for offsets
            // from 0 to 2*amplitude. Pixels no column reaches keep the new array's zeros.
            rasterSource2 = new PixelBuffer(rasterSource.getWidth(), rasterSource.getHeight() + (this.amplitude << 1));
        }
        int[] pixels2 = rasterSource2.getPixels();
        int width2 = rasterSource.getWidth();
        int height = rasterSource.getHeight();
        int[] offsets = new int[width2];
        if (this.amplitude != 0) {
            int span = this.amplitude << 1;
            // Maps phase into one wave period as a start angle in degrees. For example, amplitude
            // 4 gives span 8, and phase 10 gives (10 % 8) * 360 / 8 = 90.
            int angle = (this.phase % span) * 360 / span;
            // Degrees added per column so the wave repeats segments times across the width. For
            // example, width 120 with 2 segments gives 360 / 60 = 6. Segments must be nonzero and
            // no larger than the width, or this divides by zero.
            int angleStep = 360 / (width2 / this.segments);
            int center = span / 2;
            for (int col = 0; col < width2; col++) {
                // Each offset is center (equal to amplitude) plus the table entry at angle+180,
                // times amplitude and shifted right by 10. The mod 360 keeps the index in 0..359
                // while angle is non-negative.
                offsets[col] = center + (SineTable.verticalWave[(angle + 180) % 360] * this.amplitude >> 10);
                angle += angleStep;
            }
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width2; col++) {
                // Source and destination both use the source width as stride, so a passed-in
                // destination must be exactly as wide as the source.
                pixels2[width2 * (row + offsets[col]) + col] = pixels[(row * width2) + col];
            }
        }
        return rasterSource2;
    }

    public RasterSource warp(RasterSource rasterSource, RasterSource rasterSource2) {
        return warpInto(rasterSource, rasterSource2);
    }
}
