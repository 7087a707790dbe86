/*
 * Moves each row of a source image right by its own offset read from a sine table, so the picture
 * ripples down its height. The setters store amplitude, phase and segment count, and the next warp
 * call reads them. warp either allocates a destination or writes into one passed in.
 */
package com.lantatix.impl.warp;

import com.lantatix.api.RasterSource;
import com.lantatix.impl.buffer.PixelBuffer;
import com.lantatix.math.SineTable;

public class WaveWarp {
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

    // Shifts every row horizontally by a sine-based offset.
    private RasterSource warpInto(RasterSource rasterSource, RasterSource rasterSource2) {
        int[] pixels = rasterSource.getPixels();
        if (rasterSource2 == null) {
            // A new destination is 2*amplitude columns wider than the source, room for offsets
            // from 0 to 2*amplitude. Uncovered pixels keep the new array's zeros.
            rasterSource2 = new PixelBuffer(rasterSource.getWidth() + (this.amplitude << 1), rasterSource.getHeight());
        }
        int[] pixels2 = rasterSource2.getPixels();
        int width = rasterSource2.getWidth();
        int width2 = rasterSource.getWidth();
        int height = rasterSource.getHeight();
        int[] offsets = new int[height];
        if (this.amplitude != 0) {
            int span = this.amplitude << 1;
            // Start angle from phase within one period. For example, amplitude 5 gives span 10,
            // and phase 23 gives (23 % 10) * 360 / 10 = 108.
            int angle = (this.phase % span) * 360 / span;
            // Degrees added per row so the wave repeats segments times down the height. For
            // example, height 60 with 3 segments gives 360 / 20 = 18. Segments must be nonzero and
            // no larger than the height.
            int angleStep = 360 / (height / this.segments);
            int center = span / 2;
            for (int row = 0; row < height; row++) {
                // The offset is center (equal to amplitude) plus the table entry at angle+180,
                // times amplitude and shifted right by 10. Indexing stays within 0..359 while
                // angle is non-negative.
                offsets[row] = center + (SineTable.horizontalWave[(angle + 180) % 360] * this.amplitude >> 10);
                angle += angleStep;
            }
        }
        for (int row = 0; row < height; row++) {
            // Destination rows use the destination width as stride and source rows use the source
            // width. A passed-in destination therefore needs each row's offset plus the source
            // width to fit within its own width.
            int rowStart = width * row;
            for (int col = 0; col < width2; col++) {
                pixels2[rowStart + col + offsets[row]] = pixels[(row * width2) + col];
            }
        }
        return rasterSource2;
    }

    public RasterSource warp(RasterSource rasterSource, RasterSource rasterSource2) {
        return warpInto(rasterSource, rasterSource2);
    }
}
