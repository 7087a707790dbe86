/*
 * Drives the pause menu and the result screen by key presses on the shared emulated MIDlet, and
 * checks which screen, scene and purchase flow each key leads to. Every test starts from setUp's
 * trial state: tutorial and reward done, game neither started nor unlocked, level 7 not cleared.
 * tearDown resets the started and unlocked flags and the purchase flow, because later tests reuse
 * the same static state. Steps within a test build on each other: menu cursors keep their row
 * across sub-screens, and GameState.started stays set once a step sets it.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameApp;
import app.GameState;
import app.scene.BattleScreen;
import app.scene.ComboScreen;
import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.game.screen.SceneDispatcher;
import com.pelvalix.StageController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The pause menu's rows and the result screen's paths, by keys. */
public class PauseAndResultTest {
   @Before
   public void setUp() {
      Harness.boot();
      // Writing under the GameMidlet.class lock, the lock Harness checks under, makes these
      // changes land between frames.
      synchronized (GameMidlet.class) {
         StageController.clearState();
         GameState.tutorialDone = GameState.tutorialSeen = GameState.rewardClaimed = true;
         GameState.freezeUnlocked = 1;
         GameState.started = GameState.unlocked = GameState.cleared[7] = false;
      }
   }

   @After
   public void tearDown() {
      synchronized (GameMidlet.class) {
         GameState.started = GameState.unlocked = false;
         StageController.clearState();
      }
   }

   /**
    * Returns the screen shown over the active scene, or null when no scene is active or nothing
    * covers it. It reads under the lock so a frame cannot swap the scene between the null check
    * and the call.
    */
   private static Screen top() {
      synchronized (GameMidlet.class) {
         GameScreen s = SceneDispatcher.activeScene;
         return s == null ? null : s.currentScreen();
      }
   }

   private static void keys(int... bits) {
      for (int b : bits) {
         Harness.press(b);
      }
   }

   /** Opens the pause menu; its cursor starts on row 1. */
   private static void pause() {
      Harness.press(Harness.LEFT_SOFT);
      assertTrue(top() instanceof MenuScreen);
   }

   @Test
   public void pauseMenuRows() {
      GameScreen scene = Harness.level(-1);
      // row 0 resumes
      pause();
      // While the pause menu is open the scene reports itself finished; resuming must clear that.
      assertTrue(scene.finished);
      // The cursor opens on row 1, so one UP reaches row 0.
      keys(Harness.UP, Harness.FIRE);
      assertNull(top());
      assertTrue(!scene.finished);
      // row 1 buys only once started
      pause();
      // Still a trial: FIRE on the buy row leaves the purchase flow closed.
      keys(Harness.FIRE);
      assertTrue(!StageController.active);
      GameState.started = true;
      keys(Harness.FIRE);
      assertTrue(StageController.active);
      assertEquals(1, StageController.level);
      synchronized (GameMidlet.class) {
         // Closes the purchase flow so the pause menu is on top again, its cursor still on row 1.
         StageController.clearState();
      }
      // rows 4 and 5: help and about keep the scene and come back to it
      keys(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.FIRE);
      Harness.waitScreen(7);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(9);
      assertSame(scene, SceneDispatcher.activeScene);
      keys(Harness.DOWN, Harness.FIRE);
      Harness.waitScreen(5);
      keys(Harness.FIRE);
      Harness.waitScreen(9);
      assertSame(scene, SceneDispatcher.activeScene);
      // row 6 (down from 5) opens the exit panel: cancel closes it, confirm goes to the menu
      keys(Harness.DOWN, Harness.FIRE, Harness.RIGHT_SOFT);
      assertEquals(9, GameMidlet.screen);
      // The cursor is still on row 6, so FIRE reopens the panel and LEFT_SOFT confirms, dropping
      // the scene.
      keys(Harness.FIRE, Harness.LEFT_SOFT);
      Harness.waitScreen(4);
      assertNull(SceneDispatcher.activeScene);
      // row 2 restarts the level, row 3 (once started) goes to level select; wrapping from 0 to 6
      scene = Harness.level(-1);
      pause();
      // One DOWN from row 1 is row 2: the restart builds a new scene through the loader with
      // nothing over it.
      keys(Harness.DOWN, Harness.FIRE);
      Harness.waitScreen(16);
      Harness.waitScreen(9);
      GameScreen again = SceneDispatcher.activeScene;
      assertTrue(again != scene && again.currentScreen() == null);
      pause();
      // Five UPs from row 1 pass 0, wrap to 6, then go to 5, 4 and 3; started is still true from
      // the buy step, so row 3 opens level select.
      keys(Harness.UP, Harness.UP, Harness.UP, Harness.UP, Harness.UP, Harness.FIRE);
      Harness.waitScreen(10);
      // versus skips rows 2 and 3: down from 1 is help, up from 4 is buy (billing point 4)
      Harness.level(7);
      assertTrue(SceneDispatcher.activeScene instanceof BattleScreen);
      pause();
      keys(Harness.DOWN, Harness.FIRE);
      Harness.waitScreen(7);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(9);
      // Back from help the cursor is on row 4, and in versus one UP from 4 is the buy row.
      keys(Harness.UP, Harness.FIRE);
      assertTrue(StageController.active);
      assertEquals(4, StageController.level);
   }

   /** Ends the scene's time (paused time aside) and waits for its result screen. */
   private static ResultScreen timeUp(GameScreen scene, int seconds) {
      synchronized (GameMidlet.class) {
         // Moving the start time back by seconds makes the scene's clock count that much play at
         // once.
         scene.startMillis -= seconds * 1000L;
      }
      Harness.waitFor("result", () -> top() instanceof ResultScreen, 20000);
      return (ResultScreen) top();
   }

   @Test
   public void resultPaths() {
      // a lost level (no stars): phase 3; in the trial the right soft key does nothing, FIRE retries
      GameScreen scene = Harness.level(7);
      ResultScreen r = timeUp(scene, 91);
      // 45 frames let the result screen's opening run before any key is read.
      Harness.frames(45);
      keys(Harness.RIGHT_SOFT);
      assertSame(r, top());
      keys(Harness.FIRE);
      Harness.waitScreen(16);
      Harness.waitScreen(9);
      assertTrue(SceneDispatcher.activeScene != scene);
      // before the start, only the unlock (purchase point 3) starts the game: the chapter's levels
      GameState.unlocked = true;
      timeUp(SceneDispatcher.activeScene, 91);
      Harness.frames(45);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(11);
      assertTrue(GameState.started);
      // once started, the right soft key goes on to the next level through the loader
      timeUp(Harness.level(0), 61);
      Harness.frames(45);
      // On level 0's result the right soft key loads the next level, so currentLevel goes from 0
      // to 1.
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(16);
      Harness.waitScreen(9);
      assertEquals(1, GameApp.currentLevel);
      // versus won by a wide lead: three coins; keys wait for the logo and the rolling digits
      scene = Harness.level(7);
      ((BattleScreen) scene).rightScore = 300;
      r = timeUp(scene, 91);
      Harness.frames(40);
      // After only 40 frames keys are still ignored, so the same result stays on top; 40 more
      // frames pass before the next key.
      keys(Harness.RIGHT_SOFT);
      assertSame(r, top());
      Harness.frames(40);
      // the left soft key opens the shop with the scene kept; back returns to the result
      keys(Harness.LEFT_SOFT);
      Harness.waitScreen(14);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(9);
      // Leaving the shop restores the very same result screen object, not a new one.
      assertSame(r, top());
      // three stars on a level whose bonus round is not done: the bonus round, then its tally
      keys(Harness.RIGHT_SOFT);
      assertTrue(SceneDispatcher.activeScene instanceof ComboScreen);
      // FIRE dismisses the bonus round's opening screen so its clock can run out.
      keys(Harness.FIRE);
      timeUp(SceneDispatcher.activeScene, 31);
      Harness.frames(40);
      // quitting the tally marks the round done; level 7 closes the chapter: level select
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(10);
      assertTrue(GameState.cleared[7]);
   }
}
