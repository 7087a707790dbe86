/*
 * Contract for a pixel array with width, height and start offset that can draw itself onto a
 * Graphics.
 */
package com.lantatix.api;

import javax.microedition.lcdui.Graphics;

public interface RasterSource {
    boolean draw(Graphics graphics, int x, int y, int anchor, boolean processAlpha);

    int getHeight();

    int getOffset();

    int[] getPixels();

    int getWidth();
}
