/*
 * Models one cannon. It turns its barrel in 5-degree steps and steps its power through the stages
 * array. On fire it either launches one Beam, when the laser is armed, or adds an Actor shot to
 * the active scene, with a power derived from the stage. The player's cannon also pays for its
 * shots: with coins in free play mode 0, and with heat on the scene's bar arrays for level
 * cannons. render draws the base, the barrel along the current angle and the player's power
 * arrows, then clears the per-frame moving flag and the shared held flags.
 */
package app;

import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import com.pub.ImageDraw;
import game.effects.Beam;

import javax.microedition.lcdui.Graphics;

/**
 * A cannon: the player's at the bottom centre, the opponent's at the top pointing down. Stages
 * 0..5 are free play powers (each shot costs coins), 6 the armed laser, 7.. the level cannons,
 * which heat up as they fire (GameScreen.barProgress).
 */
public class SceneCamera {
   /**
    * Shared by both cannons; only the player cannon's render clears these, after they have been
    * held for four frames.
    */
   public static boolean leftHeld;
   public static boolean rightHeld;
   /**
    * True only from a turn until the next render, which clears it.
    */
   public boolean moving;
   public boolean visible;
   // Lit (after a kind 11 catch) adds 2 to the shot power.
   public boolean lit;
   // 0..180, 90 = straight ahead (up for the player, down for the opponent).
   int angle = 90;
   private boolean isPlayer;
   private int[] stages;
   /**
    * Position of stage within stages, so the power buttons can step from it.
    */
   private int index;
   private int stage;
   /**
    * The stage to go back to when the laser is disarmed.
    */
   private int saved;
   /**
    * Blocks a second Beam until reset is called.
    */
   private boolean beamOut;
   private int heldTimer;
   private int x;
   private int y;
   private Gun base = new Gun(GameAssets.gunImage);

   public SceneCamera(boolean isPlayer, int[] stages) {
      this.isPlayer = isPlayer;
      this.stages = stages;
      this.stage = stages[0];
      this.x = GameMidlet.screenWidth / 2;
      // The player's cannon sits 16 px above the bottom edge, the opponent's 16 px below the top.
      this.y = isPlayer ? GameMidlet.screenHeight - 16 : 16;
      // Anchor 3 is HCENTER|VCENTER, so the base is centred on (x, y).
      this.base.setAnchor(3);
      this.base.setPosition(this.x, this.y);
   }

   public int stage() {
      return this.stage;
   }

   /**
    * The stage is set even if it is not in stages, and index then keeps its old value; with
    * duplicates, the last match wins.
    */
   public void setType(int stage) {
      this.stage = stage;
      for(int i = 0; i < this.stages.length; ++i) {
         if(this.stages[i] == stage) {
            this.index = i;
         }
      }
   }

   /** Arms the laser: the next fire is a Beam. */
   public void advance() {
      // Arming again leaves saved alone, so reset still returns to the stage used before the first
      // advance.
      if(this.stage != 6) {
         this.saved = this.stage;
         this.stage = 6;
      }
   }

   /** Disarms the laser (the Beam calls this when it ends). */
   public void reset() {
      if(this.stage == 6) {
         this.stage = this.saved;
      }
      this.beamOut = false;
   }

   public int getTarget() {
      // Coin cost of a shot: stage + 1 for the free stages (stage 3 costs 4), and 0 from the laser
      // on.
      return this.stage < 6 ? this.stage + 1 : 0;
   }

   public void moveLeft() {
      this.turn(5);
   }

   public void moveRight() {
      this.turn(-5);
   }

   private void turn(int step) {
      // Clamped to 0..180, so a left turn from 178 stops at 180 rather than 183.
      this.angle = Math.max(0, Math.min(180, this.angle + step));
      this.moving = true;
   }

   public void powerUp() {
      this.step(1);
   }

   public void powerDown() {
      this.step(-1);
   }

   private void step(int d) {
      if(this.stage != 6) {
         // Clamped to the ends of stages. Skipped while the laser is armed, so reset restores the
         // stage that was saved.
         this.index = Math.max(0, Math.min(this.stages.length - 1, this.index + d));
         this.stage = this.stages[this.index];
      }
   }

   public void fire() {
      GameScreen s = SceneDispatcher.activeScene;
      if(this.stage == 6) {
         if(!this.beamOut) {
            this.beamOut = true;
            // The opponent's beam always goes straight down (Beam shifts its angle by -180).
            s.addButton(new Beam(this.isPlayer, this.isPlayer ? this.angle : 270, this.x, this.y));
         }
         return;
      }

      if(this.isPlayer) {
         if(this.stage > 6) {
            // Each shot heats the bar by a quarter. Once it has stayed full for holdMillis the
            // scene drains it (barDone), and the cannon is locked until it is empty.
            int i = this.stage - 7;
            if(s.barDone[i]) {
               return;
            }
            int full = GameAssets.getImage(67).getWidth();
            if(s.barProgress[i] < full) {
               // If full is 80, each shot adds 20 and the fourth shot fills the bar; a shot at
               // full still fires but adds no heat.
               s.barProgress[i] = Math.min(full, s.barProgress[i] + full / 4);
               s.lastTick[i] = System.currentTimeMillis();
            }
         } else if(s.config.mode == 0) {
            if(GameState.coins < this.getTarget()) {
               return;
            }
            GameState.coins -= this.getTarget();
         }
      }

      // Free stages give stage + 1 and level cannons stage - 4 (stage 7 gives 3); lit adds 2, so a
      // lit stage 2 shot has power 5.
      int power = (this.stage < 6 ? this.stage + 1 : this.stage - 4) + (this.lit ? 2 : 0);
      // The shot starts at the barrel tip, the same 26 px point that render draws to, with
      // direction components scaled to 12.
      s.addOverlay(new Actor(this.isPlayer, this.x + this.dirX(26), this.y + this.dirY(26), this.dirX(12), this.dirY(12), power));
   }

   private int dirX(int r) {
      // Both components are negated for the opponent, which mirrors its aim, so angle 90 points
      // down.
      return this.isPlayer ? ImageDraw.scaledCos(this.angle, r) : -ImageDraw.scaledCos(this.angle, r);
   }

   private int dirY(int r) {
      // Screen y grows downward, so the player's sine is negated to aim up.
      return this.isPlayer ? -ImageDraw.scaledSin(this.angle, r) : ImageDraw.scaledSin(this.angle, r);
   }

   public void render(Graphics g) {
      if(this.visible) {
         g.setColor(0xFFFF80);
         // A ring of radius 24 around the base.
         g.drawArc(this.x - 24, this.y - 24, 48, 48, 0, 360);
      }

      // The base first, so the barrel shows over it at every angle.
      this.base.render(g);
      this.base.update();
      // Barrel: red with the laser armed, gold when lit.
      g.setColor(this.stage == 6 ? 0xFF3030 : this.lit ? 0xFFD700 : 0xC0C0C0);
      int ex = this.x + this.dirX(26);
      int ey = this.y + this.dirY(26);
      // Five one-pixel lines side by side give a barrel 5 px wide.
      for(int i = -2; i <= 2; ++i) {
         g.drawLine(this.x + i, this.y, ex + i, ey);
      }
      this.moving = false;
      if(this.isPlayer) {
         // Power buttons either side of the base, bright while pressed.
         g.setColor(leftHeld ? 0xFFFFFF : 0x808080);
         g.fillTriangle(this.x - 30, this.y, this.x - 22, this.y - 6, this.x - 22, this.y + 6);
         g.setColor(rightHeld ? 0xFFFFFF : 0x808080);
         g.fillTriangle(this.x + 30, this.y, this.x + 22, this.y - 6, this.x + 22, this.y + 6);
         // heldTimer counts frames only while an arrow shows as held; on the fourth frame, both
         // flags and the count are reset.
         if((leftHeld || rightHeld) && ++this.heldTimer > 3) {
            leftHeld = rightHeld = false;
            this.heldTimer = 0;
         }
      }
   }
}
