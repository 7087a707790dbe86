/*
 * Holds a target coin value and a shown value that closes on it each update; only the shown value
 * is drawn.
 */
package app;

import com.pub.ImageDraw;

import javax.microedition.lcdui.Graphics;

/** The coin total on screen; a new value is rolled to rather than shown at once. */
public class CoinCounter {
   private int shown;
   private int value;

   public CoinCounter(int value) {
      this.shown = this.value = value;
   }

   public void setValue(int value) {
      this.value = value;
   }

   public void update() {
      int d = this.value - this.shown;
      // Each step covers a quarter of the gap plus one, so the shown value never overshoots: from
      // 0 toward 100 it goes 26, then 45.
      this.shown += d / 4 + (d > 0 ? 1 : d < 0 ? -1 : 0);
   }

   public void render(Graphics g, int x, int y) {
      ImageDraw.drawNumber(g, GameAssets.getImage(12), this.shown, x, y, 0, 20);
   }
}
