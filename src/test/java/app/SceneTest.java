/*
 * Plays the free-play level through key presses: turning and stepping the cannon, a shot that nets
 * a fish and settles coins, and a shot that misses. freePlay boots, marks the tutorial and reward
 * as done, grants 500 coins, stops automatic spawning and empties the field. Each test then
 * decides exactly which fish are present.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.core.Harness;
import game.effects.ScorePopup;

import org.junit.Test;

public class SceneTest {
   static GameScreen freePlay() {
      Harness.boot();
      GameState.tutorialDone = GameState.rewardClaimed = true;
      GameState.coins = 500;
      GameScreen s = Harness.level(-1);
      synchronized (GameMidlet.class) {
         s.hud.autoSpawn = false;
         s.sprites.removeAllElements();
      }
      return s;
   }

   /** A still fish straight above the cannon. */
   static Fish fishAhead(GameScreen s, int kind) {
      Fish f = new Fish(kind, LaneImages.leftFrames);
      f.setSpeed(0);
      f.setPosition(GameMidlet.screenWidth / 2, 150);
      s.sprites.removeAllElements();
      s.addSprite(f);
      return f;
   }

   static void waitShots(final GameScreen s) {
      Harness.waitFor("shots to end", new Harness.Check() {
         public boolean ok() {
            return s.overlays.isEmpty();
         }
      }, 10000);
   }

   @Test
   public void keysTurnStepAndFireTheCannon() {
      GameScreen s = freePlay();
      int a = s.camera.angle;
      Harness.press(Harness.LEFT);
      // LEFT raises the angle, and the two 1 << 6 presses must take it below where it started.
      assertTrue(s.camera.angle > a);
      Harness.press(1 << 6);
      Harness.press(1 << 6);
      assertTrue(s.camera.angle < a);
      int stage = s.camera.stage();
      Harness.press(1 << 1);
      assertEquals(stage + 1, s.camera.stage());
      Harness.press(1 << 3);
      assertEquals(stage, s.camera.stage());
   }

   @Test
   public void aShotNetsTheFishItMeetsAndFreePlayPaysForIt() {
      GameScreen s = freePlay();
      Fish f = null;
      int caughtBefore = GameState.catchCount;
      // A shot need not net the fish it meets, so the test retries with a fresh fish up to 12
      // times and stops at the first catch.
      for (int i = 0; i < 12 && (f == null || !f.isCaught()); i++) {
         int coins;
         synchronized (GameMidlet.class) {
            s.camera.angle = 90;
            f = fishAhead(s, 0);
            coins = GameState.coins;
         }
         Harness.press(Harness.FIRE);
         // Firing takes getTarget() coins at once; after the shot ends, a catch adds the fish's
         // points back.
         assertEquals(coins - s.camera.getTarget(), GameState.coins);
         waitShots(s);
         synchronized (GameMidlet.class) {
            assertEquals(coins - s.camera.getTarget() + (f.isCaught() ? f.getPoints() : 0), GameState.coins);
            assertFalse(f.hooked);
         }
      }
      assertTrue(f.isCaught());
      assertTrue(GameState.catchCount > caughtBefore);
      boolean popup = false;
      // A catch must also leave a ScorePopup among the widgets.
      for (int i = 0; i < s.widgets.size(); i++) {
         popup |= s.widgets.elementAt(i) instanceof ScorePopup;
      }
      assertTrue(popup);
      final Fish gone = f;
      Harness.waitFor("the caught fish to leave", new Harness.Check() {
         public boolean ok() {
            return !s.sprites.contains(gone);
         }
      }, 10000);
   }

   @Test
   public void aShotThatMissesLeavesTheScene() {
      GameScreen s = freePlay();
      Harness.press(Harness.FIRE);
      // With the field empty, this shot is the only overlay and must leave the scene on its own.
      assertEquals(1, s.overlays.size());
      waitShots(s);
   }
}
