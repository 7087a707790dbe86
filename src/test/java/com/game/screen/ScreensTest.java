/*
 * Walks the main menu, its exit and more-games panels, level select and the shop by key presses,
 * checking which screen number or scene class each choice reaches. Menu cursors are private
 * statics in Dialogs and MenuScreen, so tests place and read them by reflection between frames
 * before pressing keys. setUp puts the game in a trial state with the tutorial and daily reward
 * done. tearDown clears the flags, stars and exit-panel mode a test may have set, because the
 * MIDlet and its statics outlive each test.
 */
package com.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameApp;
import app.GameState;
import app.scene.BattleScreen;
import app.scene.CounterScreen;
import app.scene.DailyRewardScreen;
import app.scene.GameScreen;
import app.scene.StageScreen;
import app.scene.StoryScreen;
import app.scene.TutorialScreen;
import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.pelvalix.MenuScreen;
import com.pelvalix.StageController;
import com.pub.TextDraw;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The screens SceneDispatcher routes, reached and left by keys. */
public class ScreensTest {
   @Before
   public void setUp() {
      Harness.boot();
      synchronized (GameMidlet.class) {
         StageController.clearState();
         GameState.tutorialDone = GameState.tutorialSeen = GameState.rewardClaimed = true;
         GameState.started = GameState.unlocked = false;
         GameState.freezeUnlocked = 1;
      }
   }

   @After
   public void tearDown() {
      synchronized (GameMidlet.class) {
         GameState.started = false;
         MenuScreen.hasExitMenu = false;
         StageController.clearState();
         for (int i = 0; i < 40; i++) {
            GameState.levelStars[i] = 0;
         }
      }
   }

   /** Sets a private static int (a screen's cursor), between frames. */
   static int cursor(Class<?> c, String name, int value) {
      // Reads the named static int and writes it only when value is 0 or more, so -1 just reads;
      // the old value is returned. Any lookup or access failure becomes an AssertionError.
      try {
         Field f = c.getDeclaredField(name);
         f.setAccessible(true);
         synchronized (GameMidlet.class) {
            int old = f.getInt(null);
            if (value >= 0) {
               f.setInt(null, value);
            }
            return old;
         }
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** The main menu with its cursor on row. */
   private static void menu(int row) {
      Harness.go(4, 1);
      cursor(Dialogs.class, "menu", row);
   }

   private static void keys(int... bits) {
      for (int b : bits) {
         Harness.press(b);
      }
   }

   private static GameScreen loaded() {
      // A loaded scene shows screen 16 first, then screen 9 once its scene is active.
      Harness.waitScreen(16);
      Harness.waitScreen(9);
      return SceneDispatcher.activeScene;
   }

   @Test
   public void menuPagesAndBack() {
      menu(2);
      keys(Harness.FIRE);
      Harness.waitScreen(7);
      keys(Harness.DOWN, Harness.RIGHT_SOFT);
      Harness.waitScreen(4);
      // The menu keeps row 2, so one DOWN reaches row 3, whose page is screen 5.
      keys(Harness.DOWN, Harness.FIRE);
      Harness.waitScreen(5);
      keys(Harness.FIRE);
      Harness.waitScreen(4);
      // start: the lesson first, then level 0 until the game is started; free play
      GameState.tutorialDone = false;
      menu(0);
      keys(Harness.FIRE);
      assertTrue(loaded() instanceof StoryScreen);
      GameState.tutorialDone = true;
      // A stale currentLevel of 5 must be reset to 0 while the game is not started.
      GameApp.currentLevel = 5;
      menu(0);
      keys(Harness.FIRE);
      assertTrue(loaded() instanceof TutorialScreen);
      assertEquals(0, GameApp.currentLevel);
      // free play has no lesson first, for a new player too
      GameState.tutorialDone = false;
      // Row 1 is free play; even with tutorialDone false it loads a DailyRewardScreen, not the
      // story.
      menu(1);
      keys(Harness.FIRE);
      assertTrue(loaded() instanceof DailyRewardScreen);
      assertTrue(GameApp.freePlay);
      GameState.tutorialDone = true;
   }

   @Test
   public void exitConfirm() {
      menu(0);
      keys(Harness.RIGHT_SOFT);
      // The right soft key on the main menu opens the exit confirmation, screen 119, and the right
      // soft key there cancels back to screen 4.
      Harness.waitScreen(119);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(4);
      menu(5);
      keys(Harness.FIRE);
      Harness.waitScreen(119);
      keys(Harness.LEFT_SOFT);
      // From the same panel reached by row 5, the left soft key moves on to screen 123 with
      // hasExitMenu set, which tearDown resets.
      Harness.waitScreen(123);
      // here the right soft key would quit the MIDlet that the other tests share
      assertTrue(MenuScreen.hasExitMenu);
   }

   @Test
   public void moreGamesTurnsAndReturns() {
      menu(4);
      keys(Harness.FIRE);
      Harness.waitScreen(123);
      // Reached from row 4, screen 123 opens without the exit mode.
      assertFalse(MenuScreen.hasExitMenu);
      // Placing the cursor on 1 first makes the indexes read after one RIGHT and two LEFTs fixed,
      // whatever a previous run left.
      cursor(MenuScreen.class, "selectionIndex", 1);
      keys(Harness.RIGHT);
      assertEquals(2, cursor(MenuScreen.class, "selectionIndex", -1));
      keys(Harness.LEFT, Harness.LEFT);
      assertEquals(3, cursor(MenuScreen.class, "selectionIndex", -1));
      // FIRE opens the banner's link and stays
      keys(Harness.FIRE);
      // FIRE keeps the game on screen 123.
      assertEquals(123, GameMidlet.screen);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(4);
   }

   @Test
   public void levelSelectToLoader() {
      // until started, start plays level 0; then it opens level select
      GameState.started = true;
      // Stars on levels 7 and 8 are what make level 9 the last open level in the comments below.
      GameState.levelStars[7] = GameState.levelStars[8] = 1;
      menu(0);
      keys(Harness.FIRE);
      Harness.waitScreen(10);
      // the cursor opens on the last open chapter (2); chapter 3 is locked
      keys(Harness.DOWN, Harness.FIRE);
      // A locked chapter ignores FIRE, so the game stays on screen 10.
      assertEquals(10, GameMidlet.screen);
      keys(Harness.UP, Harness.FIRE);
      Harness.waitScreen(11);
      // the cursor opens on level 9, the last open one; level 10 is locked
      keys(Harness.DOWN, Harness.FIRE);
      assertEquals(11, GameMidlet.screen);
      keys(Harness.UP, Harness.FIRE);
      assertTrue(loaded() instanceof CounterScreen);
      // CounterScreen is the scene class level 9 loads.
      assertEquals(9, GameApp.currentLevel);
      // versus: the tools lesson until taught, then the match
      GameState.levelStars[14] = 1;
      // With freezeUnlocked 0, the tools lesson, a StageScreen, loads in place of the match.
      GameState.freezeUnlocked = 0;
      Harness.go(11, 1);
      keys(Harness.UP, Harness.UP, Harness.FIRE);
      assertTrue(loaded() instanceof StageScreen);
      GameState.freezeUnlocked = 1;
      // The level list is reopened with the same stars, so the same two UPs reach the same versus
      // level.
      Harness.go(11, 1);
      keys(Harness.UP, Harness.UP, Harness.FIRE);
      assertTrue(loaded() instanceof BattleScreen);
      // back: levels, chapters, main menu
      Harness.go(11, 1);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(10);
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(4);
   }

   @Test
   public void shopOpensPurchase() {
      GameScreen scene = Harness.level(-1);
      // Inside a scene, the right soft key opens the shop, screen 14, keeping the scene.
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(14);
      cursor(Dialogs.class, "shop", 0);
      // From row 0, two DOWNs reach row 2, whose pack is purchase point 3.
      keys(Harness.DOWN, Harness.DOWN, Harness.FIRE);
      assertTrue(StageController.active && TextDraw.visible);
      assertEquals(3, StageController.level);
      synchronized (GameMidlet.class) {
         // Closes the purchase flow so the right soft key leaves the shop.
         StageController.clearState();
      }
      keys(Harness.RIGHT_SOFT);
      Harness.waitScreen(9);
      assertSame(scene, SceneDispatcher.activeScene);
      // back in the scene its clock runs again
      synchronized (GameMidlet.class) {
         // Back in the scene, a start moved 5 s earlier must show as elapsed time within two
         // frames, so the clock is running again.
         scene.startMillis -= 5000;
      }
      Harness.frames(2);
      assertTrue(scene.elapsed >= 5);
   }
}
