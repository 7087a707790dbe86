/*
 * Routes each frame's drawing and logic to the handler for the current GameMidlet.screen value.
 * Most screens go to Dialogs, screen 9 goes to activeScene and screen 123 goes to MenuScreen.
 * stopEffects and startEffects release and load the asset set of whichever screen is current, so
 * they must run while GameMidlet.screen still holds the screen being left or entered. Loading
 * (screen 1) is spread across frames by advanceSequence, which moves to screen 2 when finished.
 * updateMenuMode turns the screen into a menu mode that it remembers in lastMode between calls.
 */
package com.game.screen;

import app.GameAssets;
import app.GameState;
import app.cache.SceneCache;
import app.scene.GameScreen;

import com.game.core.GameMidlet;
import com.pub.ImageDraw;
import com.pub.Preloader;
import com.pub.TextDraw;
import com.pelvalix.MenuScreen;
import com.pelvalix.StageController;

import javax.microedition.lcdui.Graphics;

public class SceneDispatcher {
   public static final int[] offsets = { -1, -1, 1, -1, -1 };
   public static int frameCounter = 0;
   /**
    * The scene used by screen 9 for render and update. stopEffects sets it to null unless
    * SceneCache.enabled is set, and hideScene checks it for null before use.
    */
   public static GameScreen activeScene;
   /**
    * Menu mode last chosen by updateMenuMode. -1 means no mode is applied.
    */
   public static int lastMode = -1;

   /**
    * Starts the drawing and preload systems and clears any stage dialog, then enters screen 0.
    * Preloader.prepare runs before Preloader.load.
    */
   public static void reset() {
      ImageDraw.init();
      Preloader.prepare();
      Preloader.load();
      StageController.reset();

      GameMidlet.setScreen((byte) 0, (byte) 0);
   }

   public static void render(Graphics g) {
      // A screen value with no case here, such as 3 or 127, draws nothing for the frame.
      switch (GameMidlet.screen) {
         case 0:
            Dialogs.paintScreen0(g);
            break;
         case 1:
            Dialogs.paintLoading(g);
            break;
         case 13:
            Dialogs.paintScreen13(g);
            break;
         case 12:
            Dialogs.paintScreen12(g);
            break;
         case 11:
            Dialogs.paintScreen11(g);
            break;
         case 10:
            Dialogs.paintScreen10(g);
            break;
         case 16:
            Dialogs.paintScreen16(g);
            break;
         case 2:
            Dialogs.paintScreen2(g);
            break;
         case 14:
            Dialogs.paintScreen14(g);
            break;
         case 15:
            Dialogs.paintScreen15(g);
            break;
         case 4:
            Dialogs.paintScreen4(g);
            break;
         case 5:
            Dialogs.paintScreen5(g);
            break;
         case 6:
            Dialogs.paintScreen6(g);
            break;
         case 7:
            Dialogs.paintScreen7(g);
            break;
         case 8:
            Dialogs.paintScreen8(g);
            break;
         case 119:
            Dialogs.paintScreen119(g);
            break;
         case 9:
            activeScene.render(g);
            break;
         case 123:
            MenuScreen.paint(g);
            break;
      }
   }

   public static void update() {
      switch (GameMidlet.screen) {
         case 0:
            Dialogs.updateScreen0();
            break;
         case 1:
            // The loading screen has no Dialogs update. Each frame it runs one initialisation step
            // instead.
            advanceSequence();
            break;
         case 13:
            Dialogs.updateScreen13();
            break;
         case 12:
            Dialogs.updateScreen12();
            break;
         case 10:
            Dialogs.updateScreen10();
            break;
         case 11:
            Dialogs.updateScreen11();
            break;
         case 16:
            Dialogs.updateScreen16();
            break;
         case 2:
            Dialogs.updateScreen2();
            break;
         case 4:
            Dialogs.updateScreen4();
            break;
         case 6:
            Dialogs.updateScreen6();
            break;
         case 7:
            Dialogs.updateScreen7();
            break;
         case 8:
            Dialogs.updateScreen8();
            break;
         case 119:
            Dialogs.updateScreen119();
            break;
         case 5:
            Dialogs.updateScreen5();
            break;
         case 9:
            activeScene.update();
            break;
         case 14:
            Dialogs.updateScreen14();
            break;
         case 15:
            Dialogs.updateScreen15();
            break;
         case 123:
            MenuScreen.handleInput();
            break;
      }
   }

   public static void stopEffects() {
      // Screens 10 and 11 share screen10Assets, 16 shares screen1Assets, and 3 and 4 share
      // screen4Assets. The same pairings appear in startEffects.
      switch (GameMidlet.screen) {
         case 1:
            GameAssets.screen1Assets(false);
            break;
         case 10:
            GameAssets.screen10Assets(false);
            break;
         case 11:
            GameAssets.screen10Assets(false);
            break;
         case 12:
            GameAssets.screen12Assets(false);
            break;
         case 13:
            GameAssets.screen13Assets(false);
            break;
         case 15:
            GameAssets.screen15Assets(false);
            break;
         case 7:
            GameAssets.screen7Assets(false);
            break;
         case 5:
            GameAssets.screen5Assets(false);
            break;
         case 9:
            // 플래그가 꺼져 있으면 게임 장면을 해제
            if (!SceneCache.enabled) {
               GameAssets.sceneAssets(false);
               GameAssets.sceneExtraAssets(false);
               // Ending assets are released only when the scene reports it is in its ending. The
               // scene's own contents are cleared before the reference is dropped.
               if (activeScene != null) {
                  if (activeScene.isEnding()) {
                     GameAssets.endingAssets(false);
                  }
                  activeScene.clearAll();
               }
               activeScene = null;
            }
            break;
         case 14:
            GameAssets.screen14Assets(false);
            break;
         case 16:
            GameAssets.screen1Assets(false);
            break;
         case 3:
         case 4:
            GameAssets.screen4Assets(false);
            break;
      }
   }

   public static void startEffects() {
      // Screen 9 loads nothing here, and screens 0 and 123 load their text and menu images here.
      switch (GameMidlet.screen) {
         case 1:
            GameAssets.screen1Assets(true);
            break;
         case 10:
            GameAssets.screen10Assets(true);
            break;
         case 11:
            GameAssets.screen10Assets(true);
            break;
         case 12:
            GameAssets.screen12Assets(true);
            break;
         case 13:
            GameAssets.screen13Assets(true);
            break;
         case 15:
            GameAssets.screen15Assets(true);
            break;
         case 7:
            GameAssets.screen7Assets(true);
            break;
         case 5:
            GameAssets.screen5Assets(true);
            break;
         case 14:
            GameAssets.screen14Assets(true);
            break;
         case 16:
            GameAssets.screen1Assets(true);
            break;
         case 4:
            GameAssets.screen4Assets(true);
            break;
         case 0:
            TextDraw.load();
            break;
         case 123:
            MenuScreen.loadImages();
            break;
      }
   }

   public static void updateMenuMode() {
      // key holds the previous mode so that a change can be detected after the switch.
      int key = lastMode;
      switch (GameMidlet.screen) {
         case 9:
            // While flag 1 is set in the game scene, input is reset and lastMode stays untouched.
            if (GameMidlet.hasFlag(1)) {
               GameMidlet.resetInput();
               return;
            }
            if (Dialogs.entryCount > 0) {
               lastMode = 3;
            } else {
               lastMode = 4;
            }
            break;
         case 127:
            lastMode = 0;
            break;
         case 10:
         case 11:
            lastMode = 1;
            break;
         case 15:
            if (Dialogs.entryCount > 0) {
               lastMode = 3;
            } else {
               lastMode = 4;
            }
            break;
         case 4:
            lastMode = 0;
            break;
         case 5:
         case 6:
         case 7:
            lastMode = -1;
            break;
         case 8:
            lastMode = -1;
            break;
         case 119:
         case 123:
            lastMode = -1;
            break;
      }
      // Example: lastMode was 4 and screen 10 sets it to 1. The values differ, so input is reset
      // and menu mode 1 is applied. A screen with no case leaves lastMode as it was, so input is
      // not reset, but the same mode is applied again.
      if ((lastMode != key) || (lastMode == -1))
         GameMidlet.resetInput();
      if (lastMode != -1)
         GameMidlet.setMenuMode(lastMode);
   }

   public static void showScene() {
      // Pauses the running game scene. Other screens are left alone.
      if (GameMidlet.screen == 9) {
         activeScene.setPaused(true);
      }
   }

   public static void hideScene() {
      // Unpauses only when a scene exists and currentScreen() returns null.
      if ((GameMidlet.screen == 9) && (activeScene != null) && (activeScene.currentScreen() == null)) {
         activeScene.setPaused(false);
      }
   }

   public static void processEvents() {
      // Every screen value reaches the default branch and returns at once.
      switch (GameMidlet.screen) {
         default:
            return;
      }
   }

   // 로딩 화면에서 프레임마다 한 단계씩 초기화를 진행
   public static void advanceSequence() {
      // Only steps 0 to 3 do work. Step 0 restores saved data only when some exists, and step 1
      // runs GameState.init after it.
      switch (GameMidlet.loadStep) {
         case 0:
            if (GameState.hasData()) {
               GameState.loadData();
               GameState.applyData();
            }
            break;
         case 1:
            GameState.init();
            break;
         case 2:
            GameMidlet.loadResources();
            break;
         case 3:
            GameAssets.init();
            break;
      }
      // The counter rises on every call, including steps 4 to 13 that do nothing. Loading
      // therefore lasts 14 frames before screen 2 is set.
      GameMidlet.loadStep++;
      if (GameMidlet.loadStep == 14) {
         GameMidlet.setScreen((byte) 2, (byte) 0);
      }
   }
}
