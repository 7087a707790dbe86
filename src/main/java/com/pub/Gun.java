/*
 * Wraps a private copy of a Sprite, so several Guns made from one Sprite move and animate on their
 * own. Position, anchor, drawing, stepping and overlap tests all pass through to that copy.
 */
package com.pub;

import javax.microedition.lcdui.Graphics;

/** A placed, animated Sprite; it owns its own copy of the sprite it is made from. */
public class Gun {
    private Sprite sprite;
    /** The sequence last chosen by setSequence. */
    public int state;

    public Gun(Sprite sprite) {
        this.sprite = sprite.copy();
        // state starts at the copied sprite's sequence, so calling setSequence with that number
        // does nothing.
        this.state = this.sprite.sequence;
    }

    public Gun copy() {
        Gun g = new Gun(this.sprite);
        // The constructor gives the new Gun its own sprite copy, and state is copied as well.
        g.state = this.state;
        return g;
    }

    public Sprite getSprite() {
        return this.sprite;
    }

    public void setAnchor(int anchor) {
        this.sprite.setAnchor(anchor);
    }

    public void setPosition(int x, int y) {
        // Writes the sprite's fields directly; the anchor decides which point of the image lands
        // on x, y.
        this.sprite.x = x;
        this.sprite.y = y;
    }

    public int getX() {
        return this.sprite.x;
    }

    public int getY() {
        return this.sprite.y;
    }

    public void render(Graphics g) {
        this.sprite.draw(g);
    }

    public void update() {
        this.sprite.step();
    }

    /** Restarts the animation only when the sequence changes, so calling it every frame is fine. */
    public void setSequence(int n) {
        if (n != this.state) {
            this.state = n;
            this.sprite.setSequence(n);
        }
    }

    public boolean overlaps(Gun other) {
        return this.sprite.overlaps(other.sprite);
    }

    /** Drops the image; a released Gun draws nothing. */
    public void release() {
        this.sprite.image = null;
    }
}
