/*
 * Tracks energy from 0 to 500, raised by each catch. When the bar fills, it sends one 100-coin
 * bonus Pickup from the bar's position. It draws a frame image and a fill image clipped to the
 * filled share.
 */
package app;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Fills with each catch; when full it sends a bonus coin drop (the scene empties it on arrival). */
public class EnergyBar {
   public int value;
   private int fx;
   private int fy;
   private int bx;
   private int by;
   private boolean sent;

   public EnergyBar(int fx, int fy, int bx, int by) {
      this.fx = fx;
      this.fy = fy;
      this.bx = bx;
      this.by = by;
   }

   /** Adds the energy of one caught fish of this kind. */
   public void setValue(int kind) {
      // Example: kind 3 adds 25, so twenty such catches fill the bar.
      this.value = Math.min(500, this.value + 10 + kind * 5);
   }

   public void update() {
      if(this.value < 500) {
         // sent re-arms only after the value drops below full, so a bar that stays full sends a
         // single drop.
         this.sent = false;
      } else if(!this.sent) {
         this.sent = true;
         Pickup p = new Pickup(100, true);
         p.x = this.bx;
         p.y = this.by;
         SceneDispatcher.activeScene.addWidget(p);
      }
   }

   public void render(Graphics g) {
      g.drawImage(GameAssets.getImage(68), this.fx, this.fy, 20);
      Image fill = GameAssets.getImage(67);
      // Example: a value of 250 with an 80 px wide fill shows 40 px; afterwards the clip goes back
      // to the whole screen.
      g.setClip(this.bx, this.by, fill.getWidth() * this.value / 500, fill.getHeight());
      g.drawImage(fill, this.bx, this.by, 20);
      g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
   }
}
