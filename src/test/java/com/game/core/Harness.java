/*
 * Starts the game MIDlet once per JVM inside MicroEmulator's headless host and gives tests
 * blocking helpers: key presses, screen and frame waits, and level loading. Every wait polls a
 * Check under the GameMidlet.class lock, so tests see state only between frames. press and go end
 * on whole frames so that the next check sees their effect. level calls boot itself; other helpers
 * assume boot has run.
 */
package com.game.core;

import com.pelvalix.StageController;

import org.microemu.app.Headless;

/** Boots the MIDlet once in MicroEmulator's Headless host and drives it by its own key handling. */
public class Harness {
   public static final int FIRE = 16384, UP = 1024, DOWN = 2048, LEFT = 4096, RIGHT = 8192;
   public static final int LEFT_SOFT = 32768, RIGHT_SOFT = 65536, STAR = 262144, POUND = 524288;

   public static synchronized void boot() {
      // A second call returns at once, so every test class shares one running MIDlet and its
      // static state.
      if (GameMidlet.midlet != null) {
         return;
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
            "com.game.core.GameMidlet", "--propertiesjad", "game.jad"});
      // past the boot loader, which loads the save and the sprites, and the screen after it
      waitFor("boot", new Check() {
         public boolean ok() {
            // Booting is done once the game is past screen 2, or once the purchase flow has opened
            // over screen 2, as on a first run.
            return GameMidlet.midlet != null && (GameMidlet.screen > 2 || StageController.active);
         }
      }, 20000);
   }

   public interface Check {
      boolean ok();
   }

   public static void waitFor(String what, Check c, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (!ok(c)) {
         if (System.currentTimeMillis() > end) {
            // The message carries the current screen number to show where the game stopped.
            throw new AssertionError("timed out waiting for " + what + " (screen " + GameMidlet.screen + ")");
         }
         sleep(10);
      }
   }

   /** Checks between frames, so a step is seen only once all its work is done. */
   static boolean ok(Check c) {
      synchronized (GameMidlet.class) {
         return c.ok();
      }
   }

   public static void waitScreen(final int screen) {
      waitFor("screen " + screen, new Check() {
         public boolean ok() {
            return GameMidlet.screen == screen;
         }
      }, 20000);
   }

   /** Lets n frames run. */
   public static void frames(int n) {
      final int end = GameMidlet.frameCount + n;
      waitFor(n + " frames", new Check() {
         public boolean ok() {
            return GameMidlet.frameCount >= end;
         }
      }, 20000 + n * 200L);
   }

   /** Presses and releases a key, one frame apart, as the canvas does. */
   public static void press(int bit) {
      GameMidlet.press(bit);
      // Waiting a frame lets the game see the key down before its release; the trailing frame lets
      // it handle the release before the next press.
      frames(1);
      GameMidlet.release(bit);
      frames(1);
   }

   /** Goes to a screen the way the game does, at the start of the next frame. */
   public static void go(int screen, int release) {
      GameMidlet.setScreen((byte) screen, (byte) release);
      waitScreen(screen);
      // One more frame so the new screen has run a frame before the test acts on it.
      frames(1);
   }

   /** Builds level n (or free play when n < 0) through the level loader, as the menus do. */
   public static app.scene.GameScreen level(int n) {
      boot();
      synchronized (GameMidlet.class) {
         // A negative n only sets free play and keeps the previous currentLevel.
         app.GameApp.freePlay = n < 0;
         if (n >= 0) {
            app.GameApp.currentLevel = n;
         }
         com.pelvalix.StageController.clearState();
      }
      // Screen 16 builds the scene and hands over to screen 9, where the scene runs.
      go(16, 1);
      waitScreen(9);
      frames(1);
      return com.game.screen.SceneDispatcher.activeScene;
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }
}
