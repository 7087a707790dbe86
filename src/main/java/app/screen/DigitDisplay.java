/*
 * Draws a number with a rolling slot-machine effect. The glyphs come from one image strip that
 * holds ten digits of equal width. Each digit is drawn as two stacked glyphs that scroll upward
 * inside a clip one glyph high. Three roll columns each keep an offset and a turn count: the first
 * two digits use their own columns, and every later digit shares the third. The roll advances only
 * when drawNumber is called, and ResultScreen polls getDigitValues to see how far column 0 has
 * turned.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.core.GameMidlet;
import com.pub.ImageDraw;

class DigitDisplay {
    private final ResultScreen owner;
    private Image sheet;
    private int digitWidth;
    private int digitHeight;
    private int[] scrollOffsets;
    private int[] digitValues;

    public DigitDisplay(ResultScreen owner, Image digits) {
        this.owner = owner;
        this.scrollOffsets = new int[]{0, 0, 0};
        this.digitValues = new int[]{0, 0, 0};
        this.sheet = digits;
        // The glyph width is a tenth of the strip, so glyph d starts at x = d * digitWidth.
        this.digitWidth = digits.getWidth() / 10;
        this.digitHeight = digits.getHeight();
    }

    private void drawDigits(Graphics g, int value, int x, int y, int spacing, int anchor) {
        // value must be non-negative, because a minus sign here would reach parseInt below and
        // throw.
        String digits = value + "";
        // The clip hides the next glyph, which sits one row below and scrolls into view. Its
        // width takes the spacing between the digits in.
        g.setClip(x, y, (this.digitWidth + spacing) * digits.length(), this.digitHeight);
        // advance the rolling animation; each column rolls at its own speed until it has turned ten times
        for (int s = 0; s < this.digitValues.length; s++) {
            // Column s moves 6, 5 or 4 pixels per call. With a 24-pixel glyph, column 0 goes 0, 6,
            // 12, 18, 24, so every fourth call adds one turn and ten turns take forty calls.
            this.scrollOffsets[s] = this.scrollOffsets[s] + (6 - s);
            if (this.scrollOffsets[s] >= this.digitHeight) {
                if (this.digitValues[s] < 10) {
                    this.digitValues[s] = this.digitValues[s] + 1;
                }
                this.scrollOffsets[s] = 0;
            }
            // After ten turns the offset stays at 0, which freezes the roll on the true digit,
            // since (m + 10) % 10 == m.
            if (this.digitValues[s] == 10) {
                this.scrollOffsets[s] = 0;
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            int m = Integer.parseInt(digits.substring(i, i + 1));
            if (i < 2) {
                // The shown glyph is the real digit pushed forward by the turn count. For example,
                // digit 7 after five turns shows 2, with 3 waiting below it.
                int val = m + this.digitValues[i];
                if (val > 9) {
                    val %= 10;
                }
                ImageDraw.drawRegion(g, this.sheet, x + (this.digitWidth + spacing) * i, y - this.scrollOffsets[i], this.digitWidth * val, 0, this.digitWidth, this.digitHeight, anchor);
                int val2 = val + 1;
                if (val2 > 9) {
                    val2 %= 10;
                }
                ImageDraw.drawRegion(g, this.sheet, x + (this.digitWidth + spacing) * i, (this.digitHeight + y) - this.scrollOffsets[i], this.digitWidth * val2, 0, this.digitWidth, this.digitHeight, anchor);
            } else {
                int val3 = m + this.digitValues[2];
                if (val3 > 9) {
                    val3 %= 10;
                }
                ImageDraw.drawRegion(g, this.sheet, x + (this.digitWidth + spacing) * i, y - this.scrollOffsets[2], this.digitWidth * val3, 0, this.digitWidth, this.digitHeight, anchor);
                int val4 = val3 + 1;
                if (val4 > 9) {
                    val4 %= 10;
                }
                ImageDraw.drawRegion(g, this.sheet, x + (this.digitWidth + spacing) * i, (this.digitHeight + y) - this.scrollOffsets[2], this.digitWidth * val4, 0, this.digitWidth, this.digitHeight, anchor);
            }
        }
        // The clip is reset to the whole screen, not to whatever clip the caller had set.
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    static void drawNumber(DigitDisplay dig, Graphics g, int value, int x, int y, int spacing, int anchor) {
        dig.drawDigits(g, value, x, y, spacing, anchor);
    }

    static int[] getDigitValues(DigitDisplay dig) {
        return dig.digitValues;
    }
}
