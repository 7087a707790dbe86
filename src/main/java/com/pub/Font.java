/*
 * Draws one image at a stored position and anchor, which is top-left unless setAnchor changes it;
 * getWidth reports the image's width.
 */
package com.pub;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The panel that text is laid on: an image drawn at a set position and anchor. */
public class Font {
    private Image panel;
    private int x;
    private int y;
    private int anchor = Graphics.TOP | Graphics.LEFT;

    public Font(Image panel) {
        this.panel = panel;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    /** Draws the panel. */
    public void apply(Graphics g) {
        g.drawImage(this.panel, this.x, this.y, this.anchor);
    }

    public int getWidth() {
        return this.panel.getWidth();
    }
}
