/*
 * Implements each numbered screen as a paintScreenN/updateScreenN pair on top of shared helpers.
 * The helpers test keys from GameMidlet masks and Layout key sets, wrap a cursor, and draw the
 * backdrop, centred menu rows, soft-key labels and a wrapped text box. Updates move cursors and
 * ask for screen changes through go, which GameMidlet carries out on the next frame. The cursors
 * are static, so they persist between visits, and several screens reset their state on the frame
 * first() reports.
 */
package com.game.screen;

import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.scene.GameScreen;
import app.scene.StageScreen;
import app.scene.StoryScreen;

import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pelvalix.MenuScreen;
import com.pelvalix.SplashScreen;
import com.pelvalix.StageController;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The numbered screens SceneDispatcher routes here, and the text box they share. Their texts are
 * section 0 of TextDraw. GameMidlet.timer counts the frames a screen has been updated, so 0 is
 * its first frame.
 */
public class Dialogs {
   public static int entryCount = 0;
   /**
    * Set by the level loader: a random 0..2 in free play, else the chapter of the level.
    */
   public static int backgroundIndex = 0;
   /** Set while the starter pack is offered on screen 2; StageController clears it. */
   public static boolean selecting = false;
   // cursors: main menu, chapter, level in the chapter, shop; first line and line count of a page
   private static int menu, chapter, level, shop, scroll, pageLines;

   private static final int WHITE = 0xFFFFFF, BROWN = 0x7D3E18;

   private static boolean first() {
      // Each call advances the timer, so only the first call on a screen returns true.
      return GameMidlet.timer++ == 0;
   }

   /** Left soft key or a confirm key. */
   private static boolean ok() {
      int[] k = Layout.confirmKeys;
      return GameMidlet.isKeyPressed(32768) || GameMidlet.isAnyKeyPressed(k[0], k[1], k[2], k[3]);
   }

   /** Right soft key or a cancel key. */
   private static boolean back() {
      int[] k = Layout.cancelKeys;
      return GameMidlet.isKeyPressed(65536) || GameMidlet.isAnyKeyPressed(k[0], k[1], k[2], k[3]);
   }

   /** UP/2 and DOWN/8 move a cursor over n rows, wrapping. */
   private static int move(int c, int n) {
      if (GameMidlet.isKeyPressed(1028)) c--;
      else if (GameMidlet.isKeyPressed(2304)) c++;
      // Adding n before the remainder wraps -1 to n - 1 and n to 0.
      return (c + n) % n;
   }

   private static void go(int screen, int release) {
      // A release of 0 keeps the game scene cached across the switch; 1 clears SceneCache.enabled.
      GameMidlet.setScreen((byte) screen, (byte) release);
   }

   /**
    * Back to the kept game scene, else to the main menu. The scene went paused to the shop; it
    * resumes unless a screen (pause menu, result) is open on it, as SceneDispatcher.hideScene does.
    */
   private static void leave() {
      GameScreen s = SceneDispatcher.activeScene;
      if (s != null && s.currentScreen() == null) {
         s.setPaused(false);
      }
      // Screen 9 with release 0 keeps the cached scene; with no scene, the main menu (4) follows.
      go(s != null ? 9 : 4, 0);
   }

   private static String text(int i) {
      return TextDraw.getText(0, i);
   }

   /** A level is open when it is the first or the one before it was won. */
   private static boolean open(int n) {
      // Level 0 is always open, and stars alone also open the next level.
      return n == 0 || GameState.cleared[n - 1] || GameState.levelStars[n - 1] > 0;
   }

   private static void backdrop(Graphics g, String title) {
      // The clip is reset so that a narrower earlier clip cannot cut the backdrop.
      g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      ImageDraw.fillScreen(g, 0x0A3A6A);
      Image img = GameAssets.getImage(51);
      // Anchor 20 is TOP|LEFT; 17, below, is TOP|HCENTER.
      if (img != null) g.drawImage(img, 0, 0, 20);
      if (title != null) TextDraw.drawText(0xFFE000, BROWN, g, title, GameMidlet.screenWidth / 2, 12, 17);
   }

   /** Rows centred on the screen below the title; the cursor row on a highlight bar. */
   private static void rows(Graphics g, String[] s, int cur) {
      int w = GameMidlet.screenWidth;
      int step = GameMidlet.fontHeight + 6;
      // Rows are centred vertically but never start above fontHeight + 20, below the title: with
      // fontHeight 16 on a 320 px screen, 6 rows with a step of 22 start at y 94.
      int y = Math.max(GameMidlet.fontHeight + 20, (GameMidlet.screenHeight - s.length * step) / 2);
      for (int i = 0; i < s.length; i++, y += step) {
         if (i == cur) {
            g.setColor(0xFF8C00);
            g.fillRect(24, y - 3, w - 48, step - 2);
         }
         TextDraw.drawText(i == cur ? WHITE : 0xBFE4FF, 0x102040, g, s[i], w / 2, y, 17);
      }
   }

   /** Soft-key labels at the bottom corners (null: none). */
   public static void softKeys(Graphics g, String left, String right) {
      int h = GameMidlet.screenHeight - 2;
      // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, 3 px in from each side.
      TextDraw.drawText(0xFFFF00, 0, g, left, 3, h, 36);
      TextDraw.drawText(0xFFFF00, 0, g, right, GameMidlet.screenWidth - 3, h, 40);
   }

   /**
    * Text wrapped to the box width (and at '\n') in a framed box, from line firstLine on while
    * the lines fit. Returns the number of lines.
    */
   public static int drawDialog(String s, int x, int y, int w, int h, int firstLine, Graphics g, int color, int outline) {
      g.setColor(0x0A2848);
      g.fillRect(x, y, w, h);
      g.setColor(outline);
      g.drawRect(x, y, w - 1, h - 1);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
      Font f = g.getFont();
      // Lines are measured with the Graphics font, spaced 2 px apart, and wrapped at w - 14 so
      // that 7 px stay free on each side.
      int lh = f.getHeight() + 2;
      int ty = y + 6;
      int lines = 0, start = 0, lw = 0;
      int len = s.length();
      // Running one past the end with a virtual '\n' flushes the last line, so an empty string
      // still counts as 1 line.
      for (int i = 0; i <= len; i++) {
         char c = i < len ? s.charAt(i) : '\n';
         int cw = c == '\n' ? 0 : f.charWidth(c);
         // A width break keeps char i as the first char of the next line, while a '\n' is skipped.
         if (c == '\n' || lw + cw > w - 14) {
            // Lines before firstLine, and lines past the bottom, are counted but not drawn, so the
            // result is the total line count used for scrolling.
            if (lines >= firstLine && ty + lh <= y + h - 4) {
               TextDraw.drawText(color, outline, g, s.substring(start, i), x + 7, ty, 20);
               ty += lh;
            }
            lines++;
            start = c == '\n' ? i + 1 : i;
            lw = 0;
         }
         lw += cw;
      }
      return lines;
   }

   /** Restarts the level. */
   public static void closeDialog() {
      go(16, 1);
   }

   private static void bar(Graphics g, int n, int of) {
      int w = GameMidlet.screenWidth, y = GameMidlet.screenHeight / 2;
      ImageDraw.fillScreen(g, 0);
      TextDraw.drawText(WHITE, g, text(19), w / 2, y - 6, 33);
      g.setColor(0x00A0FF);
      g.drawRect(20, y, w - 41, 10);
      // The fill is proportional: on a 240 px screen, step 2 of 4 fills 196 * 2 / 4 = 98 px, and
      // min stops it from running past of.
      g.fillRect(22, y + 2, (w - 44) * Math.min(n, of) / of, 7);
   }

   public static void paintLoading(Graphics g) {
      bar(g, GameMidlet.loadStep, 14);
   }

   // 0: splash
   public static void paintScreen0(Graphics g) {
      SplashScreen.paint(g);
   }

   public static void updateScreen0() {
      SplashScreen.tick();
   }

   // 2: backdrop while the starter pack is offered
   public static void paintScreen2(Graphics g) {
      backdrop(g, selecting ? TextDraw.getText(5, StageController.bonusIds[0]) : null);
   }

   public static void updateScreen2() {
      // first() runs every frame, so the offer starts only on the first frame. The menu follows
      // once StageController is inactive, at once if the pack was already claimed.
      if (first() && !GameState.bonusClaimed) {
         selecting = true;
         StageController.goLevel(0);
      } else if (!StageController.active) {
         go(4, 0);
      }
   }

   // 4: main menu
   public static void paintScreen4(Graphics g) {
      backdrop(g, null);
      String[] s = new String[6];
      for (int i = 0; i < 6; i++) s[i] = text(i);
      rows(g, s, menu);
      softKeys(g, text(8), text(5));
   }

   public static void updateScreen4() {
      menu = move(menu, 6);
      if (back()) {
         go(119, 1);
      } else if (ok()) {
         // Rows: 0 levels (the chapter list once the tutorial is done and a game was started, else
         // level 0), 1 free play, 2 screen 7, 3 screen 5, 4 leave, 5 exit confirm.
         switch (menu) {
            case 0:
               GameApp.freePlay = false;
               if (GameState.tutorialDone && GameState.started) {
                  go(10, 1);
               } else {
                  GameApp.currentLevel = 0;
                  go(16, 1);
               }
               break;
            case 1:
               GameApp.freePlay = true;
               go(16, 1);
               break;
            case 2:
               go(7, 1);
               break;
            case 3:
               go(5, 1);
               break;
            case 4:
               MenuScreen.hasExitMenu = false;
               MenuScreen.onLeave();
               break;
            default:
               go(119, 1);
         }
      }
   }

   // 5 about, 7 help: a scrolling text page
   private static void paintPage(Graphics g, int title, int body) {
      backdrop(g, text(title));
      pageLines = drawDialog(text(body), 10, 40, GameMidlet.screenWidth - 20, GameMidlet.screenHeight - 70, scroll, g, WHITE, BROWN);
      softKeys(g, null, text(9));
   }

   private static void updatePage() {
      if (first()) scroll = 0;
      // scroll stays in 0..pageLines - 1, where pageLines comes from the last paint's drawDialog.
      if (GameMidlet.isKeyPressed(1028) && scroll > 0) scroll--;
      else if (GameMidlet.isKeyPressed(2304) && scroll < pageLines - 1) scroll++;
      if (back() || ok()) leave();
   }

   public static void paintScreen5(Graphics g) {
      paintPage(g, 3, 7);
   }

   public static void updateScreen5() {
      updatePage();
   }

   public static void paintScreen7(Graphics g) {
      paintPage(g, 2, 6);
   }

   public static void updateScreen7() {
      updatePage();
   }

   // 10: chapters
   public static void paintScreen10(Graphics g) {
      backdrop(g, text(13));
      String[] s = new String[5];
      // A chapter is locked when its first level, i * 8, is not open; the text 17 suffix marks it.
      for (int i = 0; i < 5; i++) s[i] = text(20 + i) + (open(i * 8) ? "" : text(17));
      rows(g, s, chapter);
      softKeys(g, text(8), text(9));
   }

   public static void updateScreen10() {
      // The cursor starts on the last chapter whose first level is open: if level 8 is open but 16
      // is not, chapter is 1.
      if (first()) {
         chapter = 0;
         while (chapter < 4 && open(chapter * 8 + 8)) chapter++;
      }
      chapter = move(chapter, 5);
      if (back()) {
         go(4, 1);
      } else if (ok() && open(chapter * 8)) {
         // Only an open chapter can be entered, and its first level becomes current.
         GameApp.currentLevel = chapter * 8;
         go(11, 1);
      }
   }

   // 11: the eight levels of the chapter of GameApp.currentLevel
   public static void paintScreen11(Graphics g) {
      backdrop(g, text(20 + chapter));
      String[] s = new String[8];
      for (int i = 0; i < 8; i++) {
         // Stars are clamped to 0..3; the substring takes st filled marks then 3 - st empty ones,
         // so st 2 takes chars 1..3.
         int n = chapter * 8 + i, st = Math.max(0, Math.min(3, GameState.levelStars[n]));
         s[i] = text(15) + (chapter + 1) + "-" + (i + 1) + text(25) + " "
               + (open(n) ? "★★★☆☆☆".substring(3 - st, 6 - st) : text(17));
      }
      rows(g, s, level);
      softKeys(g, text(8), text(9));
   }

   public static void updateScreen11() {
      // The cursor starts on the last open level of the chapter, at most the eighth.
      if (first()) {
         chapter = GameApp.currentLevel / 8;
         level = 0;
         while (level < 7 && open(chapter * 8 + level + 1)) level++;
      }
      level = move(level, 8);
      // n is the absolute level number: chapter 2, row 3 is level 19.
      int n = chapter * 8 + level;
      if (back()) {
         go(10, 1);
      } else if (ok() && open(n)) {
         GameApp.freePlay = false;
         GameApp.currentLevel = n;
         go(16, 1);
      }
   }

   // 14: shop, the packs of billing points 1-4
   public static void paintScreen14(Graphics g) {
      backdrop(g, text(18));
      String[] s = new String[4];
      // Packs use bonusIds 1..4; id 0 is the starter pack offered on screen 2.
      for (int i = 0; i < 4; i++) s[i] = TextDraw.getText(5, StageController.bonusIds[i + 1]);
      rows(g, s, shop);
      softKeys(g, text(8), text(9));
   }

   public static void updateScreen14() {
      shop = move(shop, 4);
      // Confirm hands the chosen pack, shop + 1, to StageController.goLevel.
      if (back()) leave();
      else if (ok()) StageController.goLevel(shop + 1);
   }

   // 16: level loader, one step a frame
   public static void paintScreen16(Graphics g) {
      bar(g, GameMidlet.loadStep, 4);
   }

   public static void updateScreen16() {
      // One case per frame, so the bar repaints between steps; at loadStep 4 the loader leaves for
      // screen 9 without counting further.
      switch (GameMidlet.loadStep) {
         case 0:
            GameAssets.sceneAssets(true);
            break;
         case 1:
            GameAssets.sceneExtraAssets(true);
            break;
         case 2:
            backgroundIndex = GameApp.freePlay ? GameMidlet.random(3) : GameApp.currentLevel / 8;
            break;
         case 3:
            GameApp config = GameApp.current();
            // The old scene is cleared before the new one replaces it.
            if (SceneDispatcher.activeScene != null) SceneDispatcher.activeScene.clearAll();
            if (!GameState.tutorialDone && !GameApp.freePlay) {
               SceneDispatcher.activeScene = new StoryScreen(config);
            } else if (config.mode == 4 && GameState.freezeUnlocked == 0) {
               SceneDispatcher.activeScene = new StageScreen(config);
            } else {
               SceneDispatcher.activeScene = GameScreen.createScene(config);
            }
            break;
         default:
            // Release 0 keeps the new scene cached for screen 9.
            go(9, 0);
            return;
      }
      GameMidlet.loadStep++;
   }

   // 119: exit confirm
   public static void paintScreen119(Graphics g) {
      backdrop(g, null);
      drawDialog(text(10), 20, GameMidlet.screenHeight / 2 - 40, GameMidlet.screenWidth - 40, 80, 0, g, WHITE, BROWN);
      softKeys(g, text(11), text(12));
   }

   public static void updateScreen119() {
      if (ok()) {
         // Confirm leaves with hasExitMenu true, unlike menu row 4, which sets it false before
         // onLeave.
         MenuScreen.hasExitMenu = true;
         MenuScreen.onLeave();
      } else if (back()) {
         go(4, 1);
      }
   }

   // screens nothing leads to
   public static void paintScreen6(Graphics g) {
   }

   public static void updateScreen6() {
   }

   public static void paintScreen8(Graphics g) {
   }

   public static void updateScreen8() {
   }

   public static void paintScreen12(Graphics g) {
   }

   public static void updateScreen12() {
   }

   public static void paintScreen13(Graphics g) {
   }

   public static void updateScreen13() {
   }

   public static void paintScreen15(Graphics g) {
   }

   public static void updateScreen15() {
   }
}
