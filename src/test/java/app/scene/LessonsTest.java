/*
 * Drives the story lesson (level 0 with the tutorial not done) and the tools lesson (level 7) step
 * by step with Harness key presses. The lessons' private counters are read and written by
 * reflection. set pushes timers close to their end so tests need not wait them out, and waitFor
 * polls a field until it holds an expected boxed value. load resets the tutorial flag and the tool
 * unlocks first, so each lesson starts from its opening.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Fish;
import app.GameState;
import app.screen.ResultScreen;

import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.game.screen.SceneDispatcher;

import java.lang.reflect.Field;

import org.junit.Test;

/** The two lessons, stepped through their scripts with the game's own keys. */
public class LessonsTest {
   static final int FIVE = 32, ZERO = 1;

   /** A private field of the lesson (its step, stage or frame counter). */
   static Object get(Object o, String name) {
      try {
         // getDeclaredField looks only at the runtime class itself, so a field declared in a
         // superclass is not found and the test fails.
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** Moves a frame counter near its end instead of waiting. */
   static void set(Object o, String name, int v) {
      synchronized (GameMidlet.class) {
         try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(o, v);
         } catch (Exception e) {
            throw new AssertionError(e);
         }
      }
   }

   static void waitFor(final Object o, final String name, final Object v) {
      Harness.waitFor(name + " " + v, new Harness.Check() {
         public boolean ok() {
            // equals compares boxed values, so v must be an Integer for int fields and a Boolean
            // for boolean ones.
            return v.equals(get(o, name));
         }
      }, 30000);
   }

   static int count(GameScreen s, int kind) {
      int n = 0;
      synchronized (GameMidlet.class) {
         for (int i = 0; i < s.sprites.size(); i++) {
            // Every sprite is cast to Fish, and only active fish of the given kind are counted.
            Fish f = (Fish) s.sprites.elementAt(i);
            n += f.kind == kind && f.active ? 1 : 0;
         }
      }
      return n;
   }

   /** The fish of a kind on the field a few frames after the stage clock is set to tick. */
   static int spawns(GameScreen s, int tick, int kind) {
      synchronized (GameMidlet.class) {
         // Clearing the field first means only what the clock spawns in the next 4 frames is
         // counted.
         s.sprites.removeAllElements();
         set(s, "stageTick", tick);
      }
      Harness.frames(4);
      return count(s, kind);
   }

   /** Level 0 with the tutorial not done, or a versus level with the tools not taught. */
   static GameScreen load(int level) {
      Harness.boot();
      synchronized (GameMidlet.class) {
         // Only level 0 with tutorialDone false opens the story. Locking every tool lets the tools
         // lesson grant each one.
         GameState.tutorialDone = level > 0;
         GameState.freezeUnlocked = GameState.hintUnlocked = GameState.bonusUnlocked = 0;
      }
      return Harness.level(level);
   }

   /** Presses a key and checks where the lesson is then. */
   static void press(Object s, int key, String name, int v) {
      Harness.press(key);
      assertEquals(new Integer(v), get(s, name));
   }

   /** The story from its first text to step 4, whose text waits for a skip or its timer. */
   static StoryScreen toStepFour() {
      StoryScreen s = (StoryScreen) load(0);
      // While the intro runs, FIVE leaves the step at 0; once introDone is true, FIVE moves it to
      // 1.
      press(s, FIVE, "step", 0);
      waitFor(s, "introDone", Boolean.TRUE);
      press(s, FIVE, "step", 1);
      press(s, Harness.FIRE, "step", 2);
      press(s, FIVE, "step", 3);
      waitFor(s, "step", new Integer(4));
      return s;
   }

   /** The three enemy fish step 4 sends. */
   static void assertEnemies(StoryScreen s) {
      Fish[] enemies = (Fish[]) get(s, "enemies");
      for (int i = 0; i < 3; i++) {
         assertTrue(enemies[i].kind == 3 + i && s.sprites.contains(enemies[i]));
      }
   }

   @Test
   public void storyRunsStepsZeroToSixteenThenOpensLevelZero() {
      StoryScreen s = toStepFour();
      set(s, "stepTimer", 195);
      waitFor(s, "step", new Integer(5));
      // the three enemy fish at step 4, swapped for the bonus fish at step 9
      assertEnemies(s);
      waitFor(s, "step", new Integer(6));
      press(s, FIVE, "step", 7);
      press(s, FIVE, "step", 8);
      set(s, "stepTimer", 395);
      waitFor(s, "step", new Integer(9));
      Fish bonus = (Fish) get(s, "bonusItem");
      assertTrue(get(s, "enemies") == null && bonus.kind == 9 && s.sprites.contains(bonus));
      set(s, "stepTimer", 395);
      waitFor(s, "step", new Integer(10));
      press(s, FIVE, "step", 11);
      press(s, FIVE, "step", 12);
      // the laser key opens the charge meter
      press(s, ZERO, "step", 13);
      // At step 13, FIVE does not move the step; it reaches 14 on its own, with the score at least
      // the level's target.
      press(s, FIVE, "step", 13);
      waitFor(s, "step", new Integer(14));
      assertTrue(((Integer) get(s, "score")).intValue() >= s.config.targetScore);
      press(s, FIVE, "step", 15);
      press(s, FIVE, "step", 16);
      // The last FIVE ends the story: tutorialDone is set, and screen 9 opens with a
      // TutorialScreen as the active scene.
      Harness.press(FIVE);
      assertTrue(GameState.tutorialDone);
      Harness.waitScreen(9);
      assertTrue(SceneDispatcher.activeScene instanceof TutorialScreen);
   }

   @Test
   public void storySkippedAtStepFourStillSendsTheEnemies() {
      StoryScreen s = toStepFour();
      // Skipping step 4 with FIVE must still add the three enemies of kinds 3, 4 and 5.
      press(s, FIVE, "step", 5);
      assertEnemies(s);
   }

   @Test
   public void toolsLessonRunsStagesZeroToTwelveThenTheResult() {
      StageScreen s = (StageScreen) load(7);
      waitFor(s, "messageReady", Boolean.TRUE);
      press(s, FIVE, "stage", 1);
      press(s, FIVE, "stage", 2);
      set(s, "stageTick", 199);
      waitFor(s, "stage", new Integer(3));
      // the timed spawns: a burst at a quarter of the stage, a wall at half
      assertTrue(spawns(s, 148, 2) >= 6);
      assertTrue(spawns(s, 298, 1) >= 5);
      set(s, "stageTick", 599);
      waitFor(s, "stage", new Integer(4));
      press(s, FIVE, "stage", 5);
      // each tool is granted, one of it in hand, when its message is read, and its key then works
      synchronized (GameMidlet.class) {
         GameState.bonuses = GameState.hints = GameState.freezes = 0;
      }
      // FIVE at stage 5 unlocks the bonus without leaving the stage; key 524288 then takes bonuses
      // from 1 to 0.
      press(s, FIVE, "stage", 5);
      assertEquals(1, GameState.bonusUnlocked);
      press(s, 524288, "stage", 5);
      assertEquals(0, GameState.bonuses);
      set(s, "stageTick", 599);
      waitFor(s, "stage", new Integer(6));
      press(s, FIVE, "stage", 7);
      press(s, FIVE, "stage", 7);
      assertEquals(1, GameState.hintUnlocked);
      // ZERO takes hints from 1 to 0 and leaves the camera on stage 6.
      press(s, ZERO, "stage", 7);
      assertEquals(0, GameState.hints);
      assertEquals(6, s.camera.stage());
      set(s, "stageTick", 599);
      waitFor(s, "stage", new Integer(8));
      press(s, FIVE, "stage", 9);
      press(s, FIVE, "stage", 9);
      assertEquals(1, GameState.freezeUnlocked);
      // the freeze nets the fish on screen and moves on to stage 10, then come the closing
      // messages and the result
      Fish f = new Fish(0, app.LaneImages.leftFrames);
      synchronized (GameMidlet.class) {
         f.setSpeed(0);
         f.setPosition(120, 150);
         s.addSprite(f);
      }
      // STAR spends the one freeze and moves the lesson to stage 10; the still fish must end
      // caught with isLeft set.
      press(s, Harness.STAR, "stage", 10);
      assertEquals(0, GameState.freezes);
      assertTrue(f.isCaught() && f.isLeft);
      waitFor(s, "messageShown", Boolean.TRUE);
      press(s, FIVE, "stage", 11);
      press(s, FIVE, "stage", 12);
      Harness.press(FIVE);
      // The final FIVE must leave a ResultScreen as the current screen.
      assertTrue(s.currentScreen() instanceof ResultScreen);
   }
}
