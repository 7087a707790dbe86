/*
 * Static drawing helpers over MIDP Graphics, plus integer trigonometry built on one shared table
 * of sines scaled by 256. Frame, digit and sprite drawing all go through drawRegion, which trims
 * the source rectangle to the image before drawing. fillTranslucent keeps one cached ARGB image
 * between calls. The sine, cosine, step and heading functions all read sineTable, which the static
 * initializer fills before any method can run.
 */
package com.pub;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing helpers and integer trigonometry (angles in degrees, 90 = up). */
public class ImageDraw {
    /** sin of 0..359 degrees, times 256. */
    public static int[] sineTable;
    /**
     * Single-slot cache for fillTranslucent: the image plus the size and ARGB value it was built
     * for. A box of another size or colour rebuilds it, so alternating two boxes rebuilds on every
     * call.
     */
    private static Image shade;
    private static int shadeWidth;
    private static int shadeHeight;
    private static int shadeColor;

    static {
        init();
    }

    /**
     * Fills the table only while it is null, so later calls keep the same array. floor(x + 0.5)
     * rounds to the nearest integer: index 90 holds 256, 30 holds 128 and 270 holds -256.
     */
    public static void init() {
        if (sineTable == null) {
            sineTable = new int[360];
            for (int i = 0; i < 360; i++) {
                sineTable[i] = (int) Math.floor(256 * Math.sin(Math.toRadians(i)) + 0.5);
            }
        }
    }

    /** Fills the current clip. */
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    /** Graphics.drawRegion, with the source cut to the image and anchor 0 read as TOP|LEFT. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        // A negative origin moves to 0 and the size shrinks by the same amount. Both sizes are
        // then cut to what is left of the image: sx = -4 and w = 20 on a 10-px-wide image give sx
        // = 0, w = 16, then w = 10. Nothing is drawn once a size is zero or below.
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /** Destination first: draws the w x h part at (sx, sy) of img at (x, y). */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        drawRegion(g, img, sx, sy, w, h, 0, x, y, anchor);
    }

    /** Draws frame number frame of img cut into frames equal columns. */
    public static void draw(Graphics g, Image img, int frame, int x, int y, int transform, int anchor, int frames) {
        int fw = img.getWidth() / frames;
        drawRegion(g, img, frame * fw, 0, fw, img.getHeight(), transform, x, y, anchor);
    }

    /** Draws value with a strip of ten digit glyphs 0-9, spacing px between digits. */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int spacing, int anchor) {
        String s = String.valueOf(value);
        int dw = digits.getWidth() / 10;
        int h = digits.getHeight();
        // Width of the whole number: 305 with 10-px glyphs and spacing 2 gives 3 * 12 - 2 = 34, so
        // HCENTER moves x left by 17.
        int total = s.length() * (dw + spacing) - spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= total / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= total;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            // A minus sign falls outside 0..9, so it is not drawn but still takes one glyph slot.
            if (d >= 0 && d <= 9) {
                drawRegion(g, digits, d * dw, 0, dw, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += dw + spacing;
        }
    }

    /** Fills a box with color at alpha 0..255 (255 opaque). */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        if (alpha >= 255) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
            return;
        }
        if (w <= 0 || h <= 0 || alpha <= 0) {
            return;
        }
        // Only the low 24 bits of color are kept: alpha 128 with 0x123456 gives 0x80123456.
        int argb = alpha << 24 | color & 0xFFFFFF;
        // An ARGB image blends on every host; the last one is kept for the next frame.
        if (shade == null || shadeWidth != w || shadeHeight != h || shadeColor != argb) {
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                px[i] = argb;
            }
            shade = Image.createRGBImage(px, w, h, true);
            shadeWidth = w;
            shadeHeight = h;
            shadeColor = argb;
        }
        g.drawImage(shade, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** r * sin(angle). */
    public static int scaledSin(int angle, int r) {
        // Any int angle is brought into 0..359 before the lookup. scaledSin(390, 10) reads index
        // 30, giving 128 * 10 / 256 = 5, and scaledSin(-90, r) reads index 270.
        return sineTable[(angle % 360 + 360) % 360] * r / 256;
    }

    /** r * cos(angle). */
    public static int scaledCos(int angle, int r) {
        return scaledSin(angle + 90, r);
    }

    /** The x part of a step of speed along angle. */
    public static int stepX(int angle, int speed) {
        return scaledCos(angle, speed);
    }

    /** Heading of (dx, dy), dy counted upward, in whole degrees 0..359. */
    public static int angleTo(int dx, int dy) {
        int best = 0;
        int bestErr = Integer.MAX_VALUE;
        // The direction pointing the same way whose cross product with (dx, dy) is smallest.
        for (int a = 0; a < 360; a++) {
            int c = sineTable[(a + 90) % 360];
            int s = sineTable[a];
            int err = Math.abs(dx * s - dy * c);
            // Only angles whose dot product with (dx, dy) is not negative are kept, and the strict
            // < keeps the smallest angle on a tie. For (0, 5), a = 90 has error 0 and passes; for
            // (0, 0) every angle passes, so 0 is returned.
            if (dx * c + dy * s >= 0 && err < bestErr) {
                bestErr = err;
                best = a;
            }
        }
        return best;
    }
}
