/*
 * Animates frames cut from one sheet. The constructor works out the grid, setSequence and step
 * walk a chosen list of frame numbers, and draw maps the current number to a cell and hands it to
 * ImageDraw.drawRegion. The drawing box comes from left and top, which derive it from x, y and the
 * anchor. intersects and overlaps use that same box, so collisions follow the anchor used for
 * drawing.
 */
package com.pub;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image (left to right, then top to bottom), played through sequences of
 * frame numbers. x, y is the anchor point where the sprite was last placed.
 */
public class Sprite {
    Image image;
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private int[][] sequences;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    int sequence;
    private int frame;
    private boolean finished;
    int x;
    int y;

    /** sequences null means one sequence of all frames in order. */
    public Sprite(Image image, int frameWidth, int frameHeight, int[][] sequences) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // The column count never drops below 1, so a sheet narrower than one frame still has a
        // column and f % columns cannot divide by zero.
        this.columns = Math.max(1, image.getWidth() / frameWidth);
        if (sequences == null) {
            int[] all = new int[this.columns * Math.max(1, image.getHeight() / frameHeight)];
            for (int i = 0; i < all.length; i++) {
                all[i] = i;
            }
            sequences = new int[][] { all };
        }
        this.sequences = sequences;
    }

    public Sprite copy() {
        // The copy shares image and the sequences arrays with this sprite; only playback state and
        // position belong to each copy.
        Sprite s = new Sprite(this.image, this.frameWidth, this.frameHeight, this.sequences);
        s.anchor = this.anchor;
        s.sequence = this.sequence;
        s.frame = this.frame;
        s.finished = this.finished;
        s.x = this.x;
        s.y = this.y;
        return s;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    /** Index within the current sequence. */
    public void setFrame(int frame) {
        // Clamped into the current sequence: -3 becomes 0, and 99 in a 4-frame sequence becomes 3.
        this.frame = Math.max(0, Math.min(frame, this.sequences[this.sequence].length - 1));
    }

    public int getFrame() {
        return this.frame;
    }

    public int getWidth() {
        return this.frameWidth;
    }

    public int getHeight() {
        return this.frameHeight;
    }

    /** True once the current sequence has played through; cleared by a new sequence. */
    public boolean isFinished() {
        return this.finished;
    }

    /** Whether the segment (x1, y1)-(x2, y2) crosses the frame box (Liang-Barsky clip). */
    public boolean intersects(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int[] p = { -dx, dx, -dy, dy };
        // p and q are the Liang-Barsky terms for the left, right, top and bottom edges, and t0..t1
        // narrow the part of the segment inside the box. A segment parallel to an edge and outside
        // it is rejected at once. Points on an edge count as inside.
        int[] q = { x1 - left(), left() + this.frameWidth - x1, y1 - top(), top() + this.frameHeight - y1 };
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                double r = (double) q[i] / p[i];
                if (p[i] < 0) {
                    if (r > t1) {
                        return false;
                    }
                    t0 = Math.max(t0, r);
                } else {
                    if (r < t0) {
                        return false;
                    }
                    t1 = Math.min(t1, r);
                }
            }
        }
        return true;
    }

    boolean overlaps(Sprite o) {
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return left() < o.left() + o.frameWidth && o.left() < left() + this.frameWidth
                && top() < o.top() + o.frameHeight && o.top() < top() + this.frameHeight;
    }

    private int left() {
        // HCENTER puts x in the middle of the frame and RIGHT at its right edge: a 20-px frame at
        // x = 100 starts at 90 or 80.
        return this.x - ((this.anchor & Graphics.HCENTER) != 0 ? this.frameWidth / 2 : (this.anchor & Graphics.RIGHT) != 0 ? this.frameWidth : 0);
    }

    private int top() {
        return this.y - ((this.anchor & Graphics.VCENTER) != 0 ? this.frameHeight / 2 : (this.anchor & Graphics.BOTTOM) != 0 ? this.frameHeight : 0);
    }

    void setSequence(int n) {
        this.sequence = Math.max(0, Math.min(n, this.sequences.length - 1));
        this.frame = 0;
        this.finished = false;
    }

    /** One frame on; wraps to the start and latches finished. */
    void step() {
        // finished stays true through later wraps until setSequence clears it.
        if (++this.frame >= this.sequences[this.sequence].length) {
            this.frame = 0;
            this.finished = true;
        }
    }

    void draw(Graphics g) {
        if (this.image != null) {
            // The frame number picks a grid cell: with 4 columns, frame 6 is column 2, row 1.
            int f = this.sequences[this.sequence][this.frame];
            ImageDraw.drawRegion(g, this.image, f % this.columns * this.frameWidth, f / this.columns * this.frameHeight,
                    this.frameWidth, this.frameHeight, 0, left(), top(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
