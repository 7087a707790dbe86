/*
 * Exercises the in-level power keys and catch effects in versus level 7. These are a laser beam, a
 * star banner that catches every fish, a row of bonus fish, special catch effects, the bonus round
 * after a three-star result, and achievement toasts. versus() sets the flags past the trial gate
 * and empties the scene, and fish() places motionless fish, so each test decides exactly what can
 * be caught. Sprite lists change under the GameMidlet.class lock; then keys are pressed, and until
 * waits for the effect lists (buttons, overlays, widgets) to empty as each effect ends.
 */
package game.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Fish;
import app.GameState;
import app.LaneImages;
import app.scene.BattleScreen;
import app.scene.ComboScreen;
import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.game.screen.SceneDispatcher;

import java.util.Vector;

import org.junit.Test;

public class EffectsTest {
   /** The versus level 7, past the trial gate (the test's own state), with its opponent held. */
   static GameScreen versus() {
      Harness.boot();
      GameState.started = GameState.unlocked = GameState.tutorialDone = GameState.tutorialSeen = true;
      GameState.freezeUnlocked = 1;
      GameScreen s = Harness.level(7);
      synchronized (GameMidlet.class) {
         s.hud.paused = true;
         // Emptying sprites removes whatever the level spawned at its start.
         s.sprites.removeAllElements();
      }
      return s;
   }

   static Fish fish(GameScreen s, int kind, int x, int y) {
      Fish f = new Fish(kind, LaneImages.leftFrames);
      // Speed 0 keeps the fish where it is placed, so only its position decides whether an effect
      // reaches it.
      f.setSpeed(0);
      f.setPosition(x, y);
      s.addSprite(f);
      return f;
   }

   /** Harness.waitFor checks between frames. */
   static void until(String what, Harness.Check c) {
      Harness.waitFor(what, c, 20000);
   }

   static int count(Vector v, Class c) {
      int n = 0;
      for (int i = 0; i < v.size(); i++) {
         // isInstance also counts subclasses of c.
         n += c.isInstance(v.elementAt(i)) ? 1 : 0;
      }
      return n;
   }

   @Test
   public void zeroArmsTheLaserWhoseBeamCatchesOnItsLineThenEnds() {
      final GameScreen s = versus();
      Fish on, off;
      synchronized (GameMidlet.class) {
         GameState.hints = 2;
         s.sprites.removeAllElements();
         // Both fish share y 120; only the one at mid-width is on the beam's line.
         on = fish(s, 6, GameMidlet.screenWidth / 2, 120);
         off = fish(s, 6, 30, 120);
      }
      Harness.press(1);
      // Key bit 1 spends one hint and arms the laser, moving the camera to stage 6.
      assertEquals(6, s.camera.stage());
      assertEquals(1, GameState.hints);
      Harness.press(Harness.FIRE);
      assertEquals(1, count(s.buttons, Beam.class));
      // The beam runs in the buttons list, with no overlay over the scene.
      assertTrue(s.overlays.isEmpty());
      until("the beam to end", new Harness.Check() {
         public boolean ok() {
            return s.buttons.isEmpty();
         }
      });
      assertTrue(on.isCaught());
      assertFalse(off.isCaught());
      // When the beam ends, the camera moves on to stage 7.
      assertEquals(7, s.camera.stage());
   }

   @Test
   public void starFlashesABannerThatCatchesEveryFish() {
      final GameScreen s = versus();
      Fish a, b;
      synchronized (GameMidlet.class) {
         GameState.freezes = 1;
         s.sprites.removeAllElements();
         a = fish(s, 0, 40, 100);
         b = fish(s, 3, 200, 200);
      }
      int score = ((BattleScreen) s).rightScore;
      Harness.press(Harness.STAR);
      assertEquals(0, GameState.freezes);
      assertTrue(a.isCaught() && b.isCaught());
      // The score must rise by at least each fish's points, since a catch may add more.
      assertTrue(((BattleScreen) s).rightScore >= score + a.getPoints() + b.getPoints());
      assertTrue(count(s.widgets, ScorePopup.class) >= 2);
      until("the banner to end", new Harness.Check() {
         public boolean ok() {
            return s.buttons.isEmpty();
         }
      });
      // When the banner ends, the scene's vertical offset is back at 0.
      assertEquals(0, s.offsetY);
      Harness.press(Harness.STAR);
      // With no freezes left, STAR starts nothing.
      assertTrue(s.buttons.isEmpty());
   }

   @Test
   public void poundSendsARowOfFish() {
      GameScreen s = versus();
      synchronized (GameMidlet.class) {
         GameState.bonuses = 1;
         s.sprites.removeAllElements();
      }
      Harness.press(Harness.POUND);
      assertEquals(0, GameState.bonuses);
      int row = 0;
      for (int i = 0; i < s.sprites.size(); i++) {
         // Kind 11 is the fish the pound key sends; the scene was empty, so all three come from
         // the key.
         row += ((Fish) s.sprites.elementAt(i)).kind == 11 ? 1 : 0;
      }
      assertEquals(3, row);
   }

   @Test
   public void specialCatchesAddTheirEffects() {
      final GameScreen s = versus();
      synchronized (GameMidlet.class) {
         GameState.freezes = 1;
         s.sprites.removeAllElements();
         fish(s, 11, 60, 100);
         fish(s, 12, 120, 150);
         fish(s, 13, 180, 200);
      }
      // STAR catches all three special kinds at once; each adds a CatchEffect, and the camera
      // stays lit until they end.
      Harness.press(Harness.STAR);
      synchronized (GameMidlet.class) {
         assertEquals(3, count(s.widgets, CatchEffect.class));
         assertTrue(s.camera.lit);
      }
      until("the effects to end", new Harness.Check() {
         public boolean ok() {
            return count(s.widgets, CatchEffect.class) == 0;
         }
      });
      assertFalse(s.camera.lit);
   }

   /** Presses key until the check holds (the result screen takes keys once its digits have rolled). */
   static void pressUntil(String what, int key, Harness.Check c) {
      // Stops after 200 presses; the assert then names the goal that was not reached.
      for (int i = 0; i < 200 && !c.ok(); i++) {
         Harness.press(key);
      }
      assertTrue(what, c.ok());
   }

   @Test
   public void aFirstThreeStarResultLeadsToTheBonusRound() {
      final GameScreen level = versus();
      // Not yet cleared, so a three-star result opens the bonus round.
      GameState.cleared[7] = false;
      synchronized (GameMidlet.class) {
         ((BattleScreen) level).rightScore = 1000;
         // Moves the start 200 s back so the match time is over.
         level.startMillis -= 200000;
      }
      pressUntil("the bonus round", Harness.RIGHT_SOFT, new Harness.Check() {
         public boolean ok() {
            return SceneDispatcher.activeScene instanceof ComboScreen;
         }
      });
      final GameScreen s = SceneDispatcher.activeScene;
      // The bonus round runs with config mode 5 and opens behind a TitleScreen, which FIRE
      // dismisses.
      assertEquals(5, s.config.mode);
      assertTrue(s.currentScreen() instanceof app.screen.TitleScreen);
      Harness.press(Harness.FIRE);
      assertEquals(null, s.currentScreen());
      assertFalse(s.finished);
      Fish f;
      for (int i = 1; i <= 2; i++) {
         synchronized (GameMidlet.class) {
            s.sprites.removeAllElements();
            // Each pass places a fresh fish at mid-width for FIRE to catch, and each catch adds
            // one to ComboScreen.hits.
            f = fish(s, 0, GameMidlet.screenWidth / 2, 200);
         }
         Harness.press(Harness.FIRE);
         final Fish caught = f;
         until("the catch", new Harness.Check() {
            public boolean ok() {
               return caught.isCaught();
            }
         });
         assertEquals(i, ComboScreen.hits);
      }
      synchronized (GameMidlet.class) {
         s.sprites.removeAllElements();
      }
      // With no fish the shot misses: hits drops to 0, and the broken chain still leaves a score
      // popup.
      Harness.press(Harness.FIRE);
      until("the miss", new Harness.Check() {
         public boolean ok() {
            return s.overlays.isEmpty();
         }
      });
      assertEquals(0, ComboScreen.hits);
      assertTrue(count(s.widgets, ScorePopup.class) >= 1);
      int score = GameState.score;
      synchronized (GameMidlet.class) {
         // Ends the bonus round's clock so its tally comes up.
         s.startMillis -= 200000;
      }
      pressUntil("the tally to mark the level cleared", Harness.FIRE, new Harness.Check() {
         public boolean ok() {
            return GameState.cleared[7];
         }
      });
      // the tally pays every banked chain: 1, then 1 doubled
      assertEquals(score + 2, GameState.score);
   }

   @Test
   public void aCatchRaisesEachNewAchievementOnceAndKeepsIt() throws Exception {
      final GameScreen s = versus();
      // achieved and active are private, so the test reaches them by reflection.
      java.lang.reflect.Field achieved = GameState.class.getDeclaredField("achieved");
      achieved.setAccessible(true);
      java.lang.reflect.Field active = AchievementToast.class.getDeclaredField("active");
      active.setAccessible(true);
      final Vector toasts = (Vector) active.get(null);
      synchronized (GameMidlet.class) {
         achieved.setInt(null, 0);
         toasts.removeAllElements();
         // Starting catchCount at 9, with score and coins at 0, sets up the catch that raises
         // achievement 1.
         GameState.catchCount = 9;
         GameState.score = GameState.coinsEarned = 0;
         GameState.freezes = 2;
         fish(s, 0, 40, 100);
         fish(s, 0, 80, 100);
      }
      Harness.press(Harness.STAR);
      assertTrue(GameState.isAchieved(1));
      // One new achievement gives exactly one toast.
      assertEquals(1, toasts.size());
      until("the toast to rise away", new Harness.Check() {
         public boolean ok() {
            return toasts.isEmpty();
         }
      });
      synchronized (GameMidlet.class) {
         fish(s, 0, 40, 100);
      }
      Harness.press(Harness.STAR);
      // A later catch raises no toast for an achievement already held.
      assertTrue(toasts.isEmpty());
      GameState.loadData();
      synchronized (GameMidlet.class) {
         // Clearing achieved before applyData shows that the bit comes back from the loaded save
         // data.
         achieved.setInt(null, 0);
         GameState.applyData();
      }
      assertTrue(GameState.isAchieved(1));
   }
}
