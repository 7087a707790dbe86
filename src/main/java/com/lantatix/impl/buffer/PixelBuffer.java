/*
 * Keeps an image as a row-major int pixel array with its width and height, fills rectangles in it
 * and draws it through Graphics.drawRGB. A buffer is built empty (width and height -1, no array),
 * read from an Image, or allocated at a given size. copyFrom makes it point at another source's
 * array and size.
 */
package com.lantatix.impl.buffer;

import com.lantatix.api.RasterSource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelBuffer implements RasterSource {
    private int height;
    private int offset;
    private int[] pixels;
    private int width;

    /**
     * An empty buffer has no array, so fillRect or draw must not be called before copyFrom
     * supplies one.
     */
    public PixelBuffer() {
        this.pixels = null;
        this.width = -1;
        this.height = -1;
        this.offset = 0;
    }

    public PixelBuffer(Image image) {
        this.pixels = null;
        this.width = -1;
        this.height = -1;
        this.offset = 0;
        this.height = image.getHeight();
        this.width = image.getWidth();
        this.pixels = new int[(this.height * this.width)];
        // Reads every pixel into a new width*height array with scanlength equal to width, so pixel
        // (x, y) lands at index y*width + x.
        image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    public PixelBuffer(int width, int height) {
        this.pixels = null;
        this.width = -1;
        this.height = -1;
        this.offset = 0;
        this.width = width;
        this.height = height;
        this.pixels = new int[(width * height)];
    }

    public void copyFrom(RasterSource rasterSource) {
        // Stores the array reference the source returns rather than copying elements, so writes
        // through either object reach the same pixels.
        this.pixels = rasterSource.getPixels();
        this.width = rasterSource.getWidth();
        this.height = rasterSource.getHeight();
        this.offset = rasterSource.getOffset();
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int[] getPixels() {
        return this.pixels;
    }

    public boolean draw(Graphics graphics, int x, int y, int anchor, boolean processAlpha) {
        // Anchor bits follow the Graphics constants: HCENTER (1) and VCENTER (2) pull the origin
        // back by half the size, RIGHT (8) and BOTTOM (32) by the full size. For a 40x20 buffer at
        // (100, 50) with HCENTER|VCENTER, drawing starts at (80, 40).
        if ((anchor & 1) != 0) {
            x -= this.width / 2;
        }
        if ((anchor & 2) != 0) {
            y -= this.height / 2;
        }
        if ((anchor & 32) != 0) {
            y -= this.height;
        }
        if ((anchor & 8) != 0) {
            x -= this.width;
        }
        graphics.drawRGB(this.pixels, 0, this.width, x, y, this.width, this.height, processAlpha);
        return true;
    }

    // Fills the first row of the rectangle, then copies that row into the remaining rows.
    public void fillRect(int x, int y, int w, int h, int color) {
        // Right and bottom are inclusive and nothing is clipped, so the rectangle must lie inside
        // the buffer. For example, with width 10, fillRect(2, 1, 3, 2, c) writes indices 12 to 14
        // and then copies them to 22 to 24.
        int right = (x + w) - 1;
        int bottom = (y + h) - 1;
        int rowStart = this.width * y;
        for (int col = x; col <= right; col++) {
            this.pixels[rowStart + col] = color;
        }
        for (int row = y + 1; row <= bottom; row++) {
            System.arraycopy(this.pixels, rowStart + x, this.pixels, (this.width * row) + x, w);
        }
    }

    public int getOffset() {
        return this.offset;
    }
}
