/*
 * Runs the opponent side of a match and drops fish formations into the active scene. Each update
 * advances frame and, unless paused, spawns a random formation every 160 frames. In versus mode
 * (4) it also drives the opponent cannon: while it has no aim it picks a target every 20 frames,
 * then moves the cannon left or right until its angle is within 4 of the aim, fires and clears the
 * aim. All formations copy one leading fish placed outside the view.
 */
package app;

import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.ImageDraw;

import javax.microedition.lcdui.Graphics;

/** The opponent's side (its cannon, in versus) and a spawner of fish formations. */
public class Background {
   public SceneCamera gun = new SceneCamera(false, GameScreen.bonusLevels);
   public boolean visible;
   public boolean lit;
   public boolean paused;
   public boolean hidden;
   public boolean autoSpawn = true;
   public int frame;
   private GameApp config;
   // Angle the opponent turns to before it fires; -1 while it has none.
   private int aim = -1;

   public Background(GameApp config) {
      this.config = config;
   }

   public void update() {
      ++this.frame;
      if(this.paused) {
         return;
      }

      // frame is raised first, so the first automatic formation comes on the 160th update.
      if(this.autoSpawn && this.frame % 160 == 0) {
         this.spawn(GameMidlet.random(9), 3 + GameMidlet.random(3), GameMidlet.random(4));
      }

      if(this.config.mode == 4) {
         this.gun.visible = this.visible;
         this.gun.lit = this.lit;
         if(this.aim < 0) {
            if(this.frame % 20 == 0) {
               this.pickTarget();
            }
         } else if(this.gun.angle < this.aim - 4) {
            this.gun.moveLeft();
         } else if(this.gun.angle > this.aim + 4) {
            this.gun.moveRight();
         } else {
            this.gun.fire();
            this.aim = -1;
         }
      }
   }

   private void pickTarget() {
      GameScreen s = SceneDispatcher.activeScene;
      if(s.sprites.isEmpty()) {
         return;
      }

      Fish f = (Fish)s.sprites.elementAt(GameMidlet.random(s.sprites.size()));
      // Only one random sprite is tried per pick. A fish that is spent, caught, netted or within
      // 16 px of the top is not chased, and the next try comes 20 frames later.
      if(f.active && !f.isCaught() && !f.hooked && f.y > 16) {
         // The cannon points at angle + 180; the laser (arming shows the aura) now and then.
         this.aim = Math.max(0, Math.min(180, (ImageDraw.angleTo(f.x - GameMidlet.screenWidth / 2, 16 - f.y) + 180) % 360));
         // Arming also sets visible, which update copies to the cannon on every frame.
         if(GameMidlet.random(12) == 0) {
            this.gun.advance();
            this.visible = true;
         }
      }
   }

   public void paint(Graphics g) {
      if(!this.hidden) {
         this.gun.render(g);
      }
   }

   public void spawnWall() {
      this.spawn(1, 5, 0);
   }

   public void spawnBurst() {
      this.spawn(2, 6, 1);
   }

   public void spawnRing() {
      this.spawn(3, 8, 2);
   }

   public void spawnStream() {
      this.spawn(4, 6, 3);
   }

   // Forms: 0 wall (a column), 1 burst (a loose cluster), 2 ring, 3 stream (single file). The
   // formation enters from a random side, starting outside the view.
   private void spawn(int kind, int count, int form) {
      GameScreen s = SceneDispatcher.activeScene;
      boolean fromRight = GameMidlet.random(2) == 0;
      // Fish built from leftFrames swim left, so a formation coming from the right uses them and
      // starts one width past the view's right edge; back then pushes later fish further out on
      // the same side.
      Fish head = new Fish(kind, fromRight ? LaneImages.leftFrames : LaneImages.rightFrames);
      int w = head.getWidth();
      int h = head.getHeight();
      int back = fromRight ? 1 : -1;
      int x0 = fromRight ? s.originX + s.viewWidth + w : s.originX - w;
      int y0 = s.originY + s.viewHeight / 2;
      for(int i = 0; i < count; ++i) {
         // The default is the stream: each fish sits one width plus 4 px behind the last, so with
         // a width of 20 the offsets are 0, 24 and 48.
         int dx = i * (w + 4);
         int dy = 0;
         if(form == 0) {
            dx = 0;
            // Example: five fish of height h sit from -2h to 2h around the middle row.
            dy = (i - count / 2) * h;
         } else if(form == 1) {
            dx = GameMidlet.random(w * 2);
            dy = GameMidlet.random(h * 3) - h * 3 / 2;
         } else if(form == 2) {
            // The ring is centred one width behind the entry point with a radius of one width;
            // eight fish end up 45 degrees apart.
            dx = w + ImageDraw.scaledCos(i * 360 / count, w);
            dy = ImageDraw.scaledSin(i * 360 / count, w);
         }

         Fish f = i == 0 ? head : head.duplicate();
         f.setPosition(x0 + back * dx, y0 + dy);
         s.addSprite(f);
      }
   }
}
