/*
 * Moves each update by its speed in the direction its frames face, three times as fast while
 * fleeing, and leaves once it passes the far edge of the scene's view. A caught fish stops, plays
 * its capture sequence and leaves when that sequence ends; a hooked one holds still for the net.
 * Leaving removes it from the scene, but a persistent fish jumps back to its target and swims
 * again.
 */
package app;

import com.game.screen.SceneDispatcher;
import com.pub.Gun;

import javax.microedition.lcdui.Graphics;

/** A fish swimming across the scene; kinds 0..13, worth more the higher the kind. */
public class Fish {
   /**
    * There is one entry per kind, so kind must stay within 0..13; getPoints multiplies the entry,
    * so kind 9 at x2 gives 200.
    */
   private static final int[] POINTS = new int[]{10, 15, 20, 25, 30, 40, 50, 60, 75, 100, 150, 200, 250, 300};
   public int kind;
   public int x;
   public int y;
   public boolean active = true;
   // Who caught it: true = the player.
   public boolean isLeft;
   public boolean fleeing;
   public boolean hooked;
   // A persistent fish goes back to its target instead of leaving the scene.
   public boolean persistent;
   private int[] frames;
   private Gun gun;
   private int dir;
   private int speed = 2;
   private int targetX;
   private int targetY;
   private int multiplier = 1;
   private boolean caught;

   public Fish(int kind, int[] frames) {
      this.kind = kind;
      this.frames = frames;
      // The test compares references, so only LaneImages.leftFrames itself makes a left swimmer;
      // any other array swims right.
      this.dir = frames == LaneImages.leftFrames ? -1 : 1;
      this.gun = GameAssets.gun(frames[kind]);
      this.gun.setAnchor(3);
   }

   public void update() {
      if(!this.active) {
         // After setState(0), render already hides the fish, and this update drops it from the
         // scene.
         SceneDispatcher.activeScene.removeSprite(this);
         return;
      }

      this.gun.update();
      if(this.caught) {
         if(this.gun.getSprite().isFinished()) {
            this.leaveScene();
         }
      } else if(!this.hooked) {
         this.setPosition(this.x + this.dir * (this.fleeing ? this.speed * 3 : this.speed), this.y);
         int left = SceneDispatcher.activeScene.originX - this.getWidth() / 2;
         // Only the far edge counts, so a fish may start outside the near one.
         if(this.dir < 0 ? this.x < left : this.x > left + SceneDispatcher.activeScene.viewWidth + this.getWidth()) {
            this.leaveScene();
         }
      }
   }

   private void leaveScene() {
      if(this.persistent) {
         // The same object is reused, and activate resets caught, hooked and fleeing.
         this.setPosition(this.targetX, this.targetY);
         this.activate();
      } else {
         SceneDispatcher.activeScene.removeSprite(this);
      }
   }

   public void render(Graphics g) {
      if(this.active) {
         this.gun.render(g);
      }
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      this.gun.setPosition(x, y);
   }

   public void setSpeed(int speed) {
      this.speed = speed;
   }

   public void setTarget(int x, int y) {
      this.targetX = x;
      this.targetY = y;
   }

   /** Back to swimming: in play, not caught, hooked or fleeing. */
   public void activate() {
      this.active = true;
      this.caught = this.hooked = this.fleeing = false;
      this.gun.setSequence(0);
   }

   /** 0 takes the fish out of play; its next update removes it. */
   public void setState(int state) {
      this.active = state != 0;
   }

   /** Caught: plays the capture, then leaves. */
   public void respawn() {
      this.caught = true;
      this.gun.setSequence(1);
   }

   public boolean isCaught() {
      return this.caught;
   }

   public void setMultiplier(int multiplier) {
      this.multiplier = multiplier;
   }

   public int getPoints() {
      return POINTS[this.kind] * this.multiplier;
   }

   public int getWidth() {
      return this.gun.getSprite().getWidth();
   }

   public int getHeight() {
      return this.gun.getSprite().getHeight();
   }

   public Gun getGun() {
      return this.gun;
   }

   public Fish duplicate() {
      // The copy takes kind, frames, speed, multiplier, persistence, target and position; isLeft
      // and the state flags start fresh.
      Fish f = new Fish(this.kind, this.frames);
      f.speed = this.speed;
      f.multiplier = this.multiplier;
      f.persistent = this.persistent;
      f.setTarget(this.targetX, this.targetY);
      f.setPosition(this.x, this.y);
      return f;
   }

   public void leave() {
      this.fleeing = true;
   }
}
