/*
 * Runs the MIDlet life cycle and the frame loop. startApp builds the canvas once, reads the screen
 * and font sizes, and starts the canvas thread, which calls step and then repaints. The canvas's
 * key and pointer callbacks turn events into bit masks in pending and held. step moves pending
 * into pressed once per frame, so a press is seen for exactly one frame, while held lasts until
 * release. A screen change asked for by setScreen waits for the start of the next step, where
 * effects are stopped and restarted around the switch and the input is cleared.
 */
package com.game.core;

import app.GameState;
import app.cache.SceneCache;

import com.game.screen.SceneDispatcher;
import com.pelvalix.SplashScreen;
import com.pelvalix.StageController;
import com.pub.STA;
import com.pub.TextDraw;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import java.util.Random;

/**
 * Starts the game: a full-screen canvas whose thread steps and paints one frame about every 66 ms.
 * Keys are bit masks: digit n is 1 << n, then UP 1024, DOWN 2048, LEFT 4096, RIGHT 8192, FIRE
 * 16384, the soft keys 32768 and 65536, '*' 262144 and '#' 524288.
 */
public class GameMidlet extends MIDlet {
   public static GameMidlet midlet;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static byte screen = 0;
   public static int timer = 0;
   public static int loadStep = 0;
   public static int frameCount = 0;
   public static int fontHeight = 16;
   /**
    * pending collects presses from the event callbacks, pressed is this frame's copy of them, and
    * held holds the keys still down.
    */
   private static int pending;
   private static int pressed;
   private static int held;
   private static boolean pendingTouch;
   private static boolean touched;
   private static int touchX;
   private static int touchY;
   private static int menuMode;
   private static int flags;
   /**
    * Also the lock for every input field, shared by the event callbacks and the frame loop.
    */
   private static int[] options = new int[2];
   private static byte nextScreen = -1;
   private static byte nextRelease;
   private static Random rand = new Random();
   private GameCanvas canvas;

   public GameMidlet() {
      midlet = this;
   }

   protected void startApp() {
      // Only the first start builds the canvas and thread; a later start just shows the canvas
      // again.
      if (this.canvas == null) {
         this.canvas = new GameCanvas();
         this.canvas.setFullScreenMode(true);
         screenWidth = this.canvas.getWidth();
         screenHeight = this.canvas.getHeight();
         fontHeight = Font.getDefaultFont().getHeight();
         STA.channel = getAppProperty("Channel");
         SplashScreen.loadImages();
         SceneDispatcher.reset();
         Display.getDisplay(this).setCurrent(this.canvas);
         new Thread(this.canvas).start();
      } else {
         Display.getDisplay(this).setCurrent(this.canvas);
      }
   }

   protected void pauseApp() {
      SceneDispatcher.showScene();
   }

   protected void destroyApp(boolean unconditional) {
      GameState.save();
   }

   /** One frame of the game: the pending screen change, the keys, then the current screen. */
   public static synchronized void step() {
      if (nextScreen >= 0) {
         // A release of 0 keeps the game scene cached; any other value clears the flag.
         SceneCache.enabled = nextRelease == 0;
         SceneDispatcher.stopEffects();
         screen = nextScreen;
         nextScreen = -1;
         timer = loadStep = 0;
         // Input from before the switch is dropped, so the press that chose the new screen is not
         // read by it too.
         clearKeys();
         SceneDispatcher.startEffects();
      }
      synchronized (options) {
         // Swapping under the lock means a press that arrives during the update is kept for the
         // next frame, not lost.
         pressed = pending;
         pending = 0;
         touched = pendingTouch;
         pendingTouch = false;
      }
      // While StageController is active, it takes the update in place of the current screen.
      if (StageController.active) {
         StageController.update();
      } else {
         SceneDispatcher.update();
      }
      SceneDispatcher.updateMenuMode();
      frameCount++;
   }

   public static void paint(Graphics g) {
      // a screen being left may have dropped its images (more games, 123): paint the next one
      if (nextScreen >= 0) {
         return;
      }
      SceneDispatcher.render(g);
      if (TextDraw.visible) {
         TextDraw.paint(g);
      }
   }

   /** Records the change; the loop makes it at the start of the next frame. */
   public static void setScreen(byte next, byte release) {
      nextScreen = next;
      nextRelease = release;
   }

   public static boolean isKeyPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static boolean isKeyDown(int mask) {
      return (held & mask) != 0;
   }

   public static boolean isAnyKeyPressed(int a, int b, int c, int d) {
      return isKeyPressed(a | b | c | d);
   }

   public static boolean isTouched(int x, int y, int w, int h) {
      // A half-open box, x to x + w - 1; a touch is seen only in the step after it happened.
      return touched && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
   }

   public static void clearKeys() {
      synchronized (options) {
         pending = pressed = held = 0;
         pendingTouch = touched = false;
      }
   }

   public static void resetInput() {
      menuMode = 0;
   }

   public static void setMenuMode(int mode) {
      menuMode = mode;
   }

   public static boolean hasFlag(int flag) {
      // flag is a bit number, 0..31; no method in this class clears a flag.
      return (flags & (1 << flag)) != 0;
   }

   public static void setFlag(int flag) {
      flags |= 1 << flag;
   }

   public static int getOption(int index) {
      return options[index];
   }

   public static int random(int n) {
      // The >>> 1 drops the sign bit, so the remainder is in 0..n-1; n <= 0 gives 0.
      return n <= 0 ? 0 : (rand.nextInt() >>> 1) % n;
   }

   /** Boot step 2; the images come with GameAssets.init at the next step. */
   public static void loadResources() {
   }

   /** Maps a key code to its bit. */
   static int keyBit(Canvas c, int code) {
      // Digits 48..57 map to bits 0..9: '5' (53) gives 32.
      if (code >= 48 && code <= 57) {
         return 1 << (code - 48);
      }
      switch (code) {
         case 42:
            return 262144;
         case 35:
            return 524288;
         case -6:
            return 32768;
         case -7:
            return 65536;
      }
      int action = 0;
      try {
         // getGameAction may throw for an unknown code; the action then stays 0 and the key maps
         // to no bit.
         action = c.getGameAction(code);
      } catch (IllegalArgumentException e) {
      }
      switch (action) {
         case Canvas.UP:
            return 1024;
         case Canvas.DOWN:
            return 2048;
         case Canvas.LEFT:
            return 4096;
         case Canvas.RIGHT:
            return 8192;
         case Canvas.FIRE:
            return 16384;
      }
      return 0;
   }

   static void press(int bit) {
      synchronized (options) {
         pending |= bit;
         // A press goes into pending, to be seen once, and into held, to be kept until release.
         held |= bit;
      }
   }

   static void release(int bit) {
      synchronized (options) {
         held &= ~bit;
      }
   }

   static void touch(int x, int y) {
      synchronized (options) {
         pendingTouch = true;
         touchX = x;
         touchY = y;
      }
   }

   class GameCanvas extends Canvas implements Runnable {
      public void run() {
         while (true) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // Aims for 66 ms per frame: a 50 ms frame sleeps 16 ms, and an 80 ms frame still
            // sleeps 1 ms.
            long rest = 66 - (System.currentTimeMillis() - start);
            try {
               Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
               // An interrupt ends the loop for good.
               return;
            }
         }
      }

      protected void paint(Graphics g) {
         GameMidlet.paint(g);
      }

      protected void keyPressed(int code) {
         press(keyBit(this, code));
      }

      protected void keyReleased(int code) {
         release(keyBit(this, code));
      }

      protected void pointerPressed(int x, int y) {
         touch(x, y);
      }

      protected void showNotify() {
         SceneDispatcher.hideScene();
      }

      protected void hideNotify() {
         SceneDispatcher.showScene();
      }
   }
}
