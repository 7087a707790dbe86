/*
 * Scrolls one line of text across a horizontal band, wraps it round when it leaves, and counts the
 * wraps in loopCount. The caller sets startX, width and y, then calls setDirection or setText to
 * place the text off one edge. update moves the text by speed each tick, and render clips to the
 * band, tiles a background across it and draws the text. Text width is estimated as 12 pixels per
 * character.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import app.GameAssets;
import game.effects.Renderable;
import com.game.core.GameMidlet;
import com.pub.TextDraw;

public class Marquee implements Renderable {
    public int y;
    public int height;
    public int width;
    public int startX;
    private boolean pausedAtEnd;
    public boolean loop;
    private boolean scrollLeft;
    private int currentX;
    private int textY;
    private int pauseTicks;
    private int pauseDuration;
    private int speed;
    private String text;
    public int loopCount;

    public Marquee(String text) {
        this.speed = 6;
        this.pausedAtEnd = false;
        this.pauseTicks = 0;
        this.pauseDuration = 30;
        this.text = text;
    }

    public Marquee(String text, boolean loop) {
        this.speed = 6;
        this.pausedAtEnd = false;
        this.pauseTicks = 0;
        this.pauseDuration = 30;
        this.text = text;
        this.loop = loop;
    }

    public void setText(String text) {
        this.text = text;
        this.loopCount = 0;
        // The new text restarts from the starting edge of the current direction.
        setDirection(this.scrollLeft ? 0 : 1);
    }

    public void setDirection(int dir) {
        this.scrollLeft = dir == 0;
        if (this.scrollLeft) {
            this.currentX = this.startX + this.width;
        } else {
            // Rightward text starts fully hidden past the left edge. For example, 10 characters
            // with startX 0 start at x -120.
            this.currentX = this.startX - (this.text.length() * 12);
        }
        this.textY = this.y;
    }

    public void update() {
        if (this.scrollLeft) {
            if (this.loop) {
                if (!this.pausedAtEnd) {
                    this.currentX -= this.speed;
                    if (this.currentX <= this.startX - (this.text.length() * 12)) {
                        this.currentX = this.startX + this.width;
                        this.loopCount++;
                    }
                    // The pause needs a step to land exactly on x 0, so whether it ever happens
                    // depends on the start position being a multiple of speed.
                    if (this.currentX == 0) {
                        this.pausedAtEnd = true;
                        return;
                    }
                    return;
                }
                this.pauseTicks++;
                if (this.pauseTicks >= this.pauseDuration) {
                    this.pausedAtEnd = false;
                    return;
                }
                return;
            }
            this.currentX -= this.speed;
            if (this.currentX <= this.startX - (this.text.length() * 12)) {
                this.currentX = this.startX + this.width;
                this.loopCount++;
                return;
            }
            return;
        }
        this.currentX += this.speed;
        // Rightward text wraps once its left end reaches the right edge of the band.
        if (this.currentX >= this.startX + this.width) {
            this.currentX = this.startX - (this.text.length() * 12);
            this.loopCount++;
        }
    }

    public void render(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The band clip reaches 4 pixels above and below the strip, and the old clip was saved
        // first so it can be restored after drawing.
        g.setClip(this.startX, this.y - 4, this.width, this.height + 8);
        int tileW = GameAssets.tileSet.getTile(0).getWidth();
        int n = 0;
        // The loop runs up to screenWidth / tileW inclusive, one tile more than whole tiles fit,
        // so a partial strip at the right edge is also filled.
        while (n <= GameMidlet.screenWidth / tileW) {
            g.drawImage(GameAssets.tileSet.getTile(0), n * tileW, this.y, 0);
            n++;
        }
        TextDraw.drawText(16775113, 7881492, g, this.text, this.currentX, this.textY + 5, 20);
        g.setClip(cx, cy, cw, ch);
    }
}
