/*
 * Wraps a string into fixed-width lines and paints as many as fit in a clipped box, with an
 * optional icon above. setFont must be called before setText, because it computes textWidth and
 * areaHeight from the viewport, and the wrapping and the visible line count use both. paint also
 * needs the font to be set.
 */
package app.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameAssets;
import com.pub.TextDraw;

public class Paragraph extends Screen {
    private int lineCount;
    private int maxLines;
    private Image icon;
    private Vector lines;
    private com.pub.Font font;
    public int textWidth;
    public int areaHeight;
    private int scrollLine;
    public int x;
    public int y;
    private int lineHeight;
    private byte marginX;
    private byte marginY;

    public Paragraph() {
        this.lines = new Vector();
        this.scrollLine = 0;
        this.lineHeight = 12;
        this.marginX = 8;
        this.marginY = 2;
    }

    public void setIcon(Image icn) {
        this.icon = icn;
    }

    public void setFont(com.pub.Font ft) {
        this.font = ft;
        this.textWidth = GameAssets.viewport.getWidth() - this.marginX;
        this.areaHeight = (GameAssets.viewport.getHeight() - 40) - this.marginY;
    }

    public void setText(String txt) {
        this.lines.removeAllElements();
        int startIdx = 0;
        int charCount = 0;
        int i = 1;
        // break the text into lines of fixed-width characters that fit the text width
        while (i < txt.length()) {
            // Each character counts as lineHeight (12) pixels wide, and lines break in the middle
            // of words. With a 240-wide viewport the limit is 232 - 16 = 216, so a line ends after
            // 18 characters.
            if (this.lineHeight * (i - startIdx) > this.textWidth - (this.marginX * 2)) {
                i--;
                this.lines.addElement(txt.substring(startIdx, i));
                startIdx = i;
                charCount = 0;
            }
            i++;
        }
        // This appends the tail after the last break; empty text yields no lines.
        if (startIdx <= txt.length() - 1) {
            this.lines.addElement(txt.substring(startIdx));
        }
        this.lineCount = this.lines.size();
        // With a 320-high viewport, areaHeight is 278, and (278 - 4) / 14 gives 19 visible lines.
        this.maxLines = (this.areaHeight - (this.marginY * 2)) / (this.lineHeight + this.marginY);
        this.scrollLine = 0;
    }

    public void paint(Graphics g) {
        int textY = this.y;
        int textX = this.x;
        if (this.icon != null) {
            g.drawImage(this.icon, this.x, this.y, 20);
            // With an icon, the text block starts 15 pixels above the icon's bottom edge.
            textY = (this.y + this.icon.getHeight()) - 15;
        }
        this.font.setPosition(textX, textY);
        this.font.setAnchor(20);
        this.font.apply(g);
        int drawX = (this.x + this.marginX) + 7;
        int drawY = (this.marginY + textY) + 25;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int step = this.lineHeight + this.marginY;
        g.setClip(drawX, drawY - 2, this.textWidth, this.maxLines * step);
        int l = this.scrollLine;
        // Lines are drawn from scrollLine until the box is full or the lines run out.
        while (l < this.scrollLine + this.maxLines && l <= this.lines.size() - 1) {
            TextDraw.drawText(16777215, 8208152, g, (String) this.lines.elementAt(l), drawX, drawY + ((l - this.scrollLine) * step), 20);
            l++;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
