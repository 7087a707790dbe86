/*
 * Moves a coin drop from its start point toward the coin counter, easing in, and hands it to the
 * scene once it is close. It draws the coin sprite with its amount beside it.
 */
package app;

import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import com.pub.ImageDraw;
import game.effects.Renderable;

import javax.microedition.lcdui.Graphics;

/** A coin drop flying to the coin counter (top left); on arrival the scene's onPickup takes it. */
public class Pickup implements Renderable {
   int x = GameMidlet.screenWidth / 2;
   int y = GameMidlet.screenHeight / 2;
   private int amount;
   private boolean bonus;
   private Gun coin = new Gun(GameAssets.coinSheet);

   public Pickup(int amount, boolean bonus) {
      this.amount = amount;
      this.bonus = bonus;
      this.coin.setAnchor(3);
   }

   public void update() {
      // A quarter of the way each frame, at least a pixel.
      int dx = 18 - this.x;
      int dy = Layout.barY - this.y;
      // Arrival means a Manhattan distance under 6 px, and the test runs before the move, so the
      // drop is handed over on the update after it gets close.
      if(Math.abs(dx) + Math.abs(dy) < 6) {
         SceneDispatcher.activeScene.onPickup(this);
         SceneDispatcher.activeScene.removeWidget(this);
         return;
      }

      // Example: from x 120, dx is -102, so the first step is -25 - 1 and x becomes 94.
      this.x += dx / 4 + (dx > 0 ? 1 : dx < 0 ? -1 : 0);
      this.y += dy / 4 + (dy > 0 ? 1 : dy < 0 ? -1 : 0);
      this.coin.setPosition(this.x, this.y);
      this.coin.update();
   }

   public void render(Graphics g) {
      this.coin.render(g);
      // The amount is drawn 10 px to the right of the coin's position.
      ImageDraw.drawNumber(g, GameAssets.getImage(12), this.amount, this.x + 10, this.y, 0, 6);
   }

   public int getAmount() {
      return this.amount;
   }

   public boolean isBonus() {
      return this.bonus;
   }
}
