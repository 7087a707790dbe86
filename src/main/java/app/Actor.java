/*
 * Moves a shot each frame by its fixed step and tests it against every free fish in the active
 * scene. When the shot touches a fish, every free fish within reach goes to the scene as one
 * group; a shot that leaves the screen ends instead. Once start() has spent the shot and opened
 * the net, update keeps running the net until closeNet rolls for each grouped fish, pays out the
 * catches and ends the shot.
 */
package app;

import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import game.effects.ScorePopup;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A cannon shot: flies until it meets fish, then opens a net that may catch them. */
public class Actor {
   /**
    * The counter must pass 10, so closeNet runs on the 11th update after start().
    */
   private static final int NET_FRAMES = 10;
   // Flying: false once the net opens or the shot ends.
   public boolean active = true;
   // Whose shot: true = the player.
   public boolean isLeft;
   private int x;
   private int y;
   private int dx;
   private int dy;
   /**
    * Each point of power adds 4 px to the net's reach and raises every fish's catch chance.
    */
   private int power;
   private Gun gun;
   private Gun net;
   private Vector group;
   private int timer;

   Actor(boolean isLeft, int x, int y, int dx, int dy, int power) {
      this.isLeft = isLeft;
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.dy = dy;
      this.power = power;
      this.gun = new Gun(GameAssets.sparkFrames[0]);
      this.gun.setAnchor(3);
      this.gun.setPosition(x, y);
   }

   public void update() {
      GameScreen s = SceneDispatcher.activeScene;
      // This runs before the active check because start() clears active, and a spent shot must
      // still run its net down.
      if(this.net != null) {
         this.net.update();
         if(++this.timer > NET_FRAMES) {
            this.closeNet(s);
         }
      }
      if(!this.active) {
         return;
      }

      this.x += this.dx;
      this.y += this.dy;
      this.gun.setPosition(this.x, this.y);
      this.gun.update();
      // The net takes every free fish near the shot, once the shot touches one.
      int reach = 16 + this.power * 4;
      Vector found = new Vector();
      boolean hit = false;
      for(int i = 0; i < s.sprites.size(); ++i) {
         Fish f = (Fish)s.sprites.elementAt(i);
         if(f.active && !f.isCaught() && !f.hooked) {
            boolean touch = f.getGun().overlaps(this.gun);
            if(touch || Math.abs(f.x - this.x) < reach && Math.abs(f.y - this.y) < reach) {
               found.addElement(f);
            }
            hit |= touch;
         }
      }

      if(hit) {
         this.group = found;
         s.addToGroup(this, found);
      } else if(this.x < -20 || this.y < -20 || this.x > GameMidlet.screenWidth + 20 || this.y > GameMidlet.screenHeight + 20) {
         s.onEnter();
         this.resolve();
      }
   }

   /** Opens the net where the shot stopped; the shot itself is spent (inactive). */
   public void start() {
      this.active = false;
      this.net = GameAssets.particles.copy();
      this.net.setAnchor(3);
      this.net.setPosition(this.x, this.y);
   }

   // Each fish is caught with chance (power + 2) / (kind + power + 3): likelier for small kinds.
   private void closeNet(GameScreen s) {
      Vector caught = new Vector();
      for(int i = 0; i < this.group.size(); ++i) {
         Fish f = (Fish)this.group.elementAt(i);
         // Example: power 2 against a kind 5 fish compares random(10) with 4; against kind 0 it
         // compares random(5) with 4. A fish freed or caught meanwhile is skipped.
         if(f.active && !f.isCaught() && GameMidlet.random(f.kind + this.power + 3) < this.power + 2) {
            f.respawn();
            caught.addElement(f);
         }
      }

      s.updateGroup(caught, this);
      for(int i = 0; i < caught.size(); ++i) {
         s.addWidget(new ScorePopup((Fish)caught.elementAt(i)));
      }

      s.removeFromGroup(this, this.group);
      this.resolve();
   }

   /** Ends the shot now. */
   public void resolve() {
      this.active = false;
      SceneDispatcher.activeScene.removeOverlay(this);
   }

   /**
    * The net is drawn once start() has made one; until then the flying shot is drawn.
    */
   public void render(Graphics g) {
      (this.net != null ? this.net : this.gun).render(g);
   }

   public Gun getGun() {
      return this.gun;
   }
}
