/*
 * Loads images, named by their number, from one resource folder into a list and hands them out by
 * index. An index out of range gives null, and width and height 0.
 */
package com.engine.res;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Numbered images of one resource folder: /dir/0.png, /dir/1.png, ... */
public class ImageBank {
    private Vector images = new Vector();
    private Image selected;

    /** Reads count images, or with -1 every one up to the first missing. */
    public static ImageBank load(String dir, int count) {
        ImageBank bank = new ImageBank();
        // With count >= 0, a missing file is stored as null so later images keep their index:
        // files 0, 1 and 3 with count 4 give [img, img, null, img]. With -1, loading stops after 2
        // images.
        for (int i = 0; count < 0 || i < count; i++) {
            Image img = null;
            try {
                img = Image.createImage("/" + dir + "/" + i + ".png");
            } catch (Exception e) {
                if (count < 0) {
                    break;
                }
            }
            bank.images.addElement(img);
        }
        return bank;
    }

    /** Makes image i the one drawSelected draws, and returns it (null if missing). */
    public Image select(int i) {
        this.selected = image(i);
        return this.selected;
    }

    public void drawSelected(Graphics g, int x, int y, int anchor) {
        if (this.selected != null) {
            g.drawImage(this.selected, x, y, anchor);
        }
    }

    public int imageWidth(int i) {
        Image img = image(i);
        return img == null ? 0 : img.getWidth();
    }

    public int imageHeight(int i) {
        Image img = image(i);
        return img == null ? 0 : img.getHeight();
    }

    public void release() {
        // The selected image is dropped too, so drawSelected draws nothing until the next select.
        this.images.removeAllElements();
        this.selected = null;
    }

    private Image image(int i) {
        return i >= 0 && i < this.images.size() ? (Image) this.images.elementAt(i) : null;
    }
}
