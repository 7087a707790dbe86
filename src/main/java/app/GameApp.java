/*
 * Builds one level's settings from a fixed table row, or from the free play row, and feeds ambient
 * fish into the active scene. current() turns a row into the mode, time limit, star thresholds,
 * target, highest random kind and the lane and level arrays. tick(), called once per frame, counts
 * frames and adds one fish each time the count reaches the interval. currentLevel is static and
 * shared, so the chosen row and the spawn interval both follow it.
 */
package app;

import app.scene.GameScreen;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;

/**
 * One level's settings. Modes: 0 free play, 1 score, 2 collect, 3 target, 4 versus, 5 bonus round.
 */
public class GameApp {
   /** 0..39, chapters of 8. */
   public static int currentLevel;
   /** Set by the main menu: current() then gives free play (mode 0). */
   public static boolean freePlay;
   // {mode, seconds, star thresholds x 3, highest fish kind, x}. Thresholds are the score (mode 1),
   // the catches of kind x (mode 2), the seconds left when the x hits are done (mode 3) or the lead
   // over the opponent (mode 4); x is also the kind of the first versus lane.
   private static final int[][] LEVELS = {
      {1, 60, 300, 500, 800, 3, 0},
      {2, 60, 4, 7, 10, 3, 2},
      {3, 60, 10, 25, 40, 4, 3},
      {1, 60, 400, 700, 1000, 4, 0},
      {2, 60, 5, 8, 12, 5, 3},
      {3, 60, 10, 25, 40, 5, 4},
      {1, 60, 500, 900, 1300, 6, 0},
      {4, 90, 50, 100, 200, 6, 1},
      {1, 60, 600, 1000, 1500, 6, 0},
      {2, 60, 5, 8, 12, 6, 4},
      {3, 60, 10, 20, 35, 6, 4},
      {1, 60, 700, 1200, 1700, 7, 0},
      {2, 60, 5, 9, 13, 7, 5},
      {3, 60, 10, 20, 35, 7, 5},
      {1, 60, 800, 1400, 2000, 8, 0},
      {4, 90, 80, 150, 250, 8, 2},
      {1, 60, 900, 1500, 2200, 8, 0},
      {2, 60, 5, 9, 14, 8, 6},
      {3, 60, 8, 18, 30, 8, 5},
      {1, 60, 1000, 1700, 2500, 9, 0},
      {2, 60, 6, 10, 15, 9, 7},
      {3, 60, 8, 18, 30, 9, 6},
      {1, 60, 1100, 1900, 2800, 9, 0},
      {4, 90, 100, 200, 300, 9, 3},
      {1, 60, 1200, 2000, 3000, 10, 0},
      {2, 60, 6, 10, 15, 10, 8},
      {3, 60, 6, 15, 25, 10, 6},
      {1, 60, 1300, 2200, 3300, 10, 0},
      {2, 60, 6, 11, 16, 10, 9},
      {3, 60, 6, 15, 25, 10, 5},
      {1, 60, 1400, 2400, 3600, 10, 0},
      {4, 90, 120, 250, 400, 10, 4},
      {1, 60, 1500, 2600, 4000, 10, 0},
      {2, 60, 7, 12, 17, 10, 10},
      {3, 60, 5, 12, 20, 10, 6},
      {1, 60, 1600, 2800, 4400, 10, 0},
      {2, 60, 7, 12, 18, 10, 10},
      {3, 60, 5, 12, 20, 10, 6},
      {1, 60, 1800, 3000, 4800, 10, 0},
      {4, 90, 150, 300, 500, 10, 5},
   };
   /**
    * The free play row uses the same layout: mode 0, no time limit, thresholds 1 to 3, kinds up to
    * 10 and lane kind 1.
    */
   private static final int[] FREE = {0, 0, 1, 2, 3, 10, 1};

   public int mode;
   public int timeLimit;
   public int targetScore;
   public int[][] levels;
   public int[] starThresholds;
   public int[][] laneSetup;
   private int maxKind;
   private int clock;

   /**
    * The settings of currentLevel, or free play. Called while a level is on screen (only
    * GameScreen.initSession does that, from the result screen) it gives the level's bonus round.
    */
   public static GameApp current() {
      GameApp a = new GameApp();
      int[] r = freePlay ? FREE : LEVELS[currentLevel];
      // The bonus round keeps the row's thresholds and kinds but forces mode 5 and 30 seconds;
      // free play never gets one.
      boolean bonus = !freePlay && GameMidlet.screen == 9;
      a.mode = bonus ? 5 : r[0];
      a.timeLimit = bonus ? 30 : r[1];
      a.starThresholds = new int[] {r[2], r[3], r[4]};
      // The target is always the three-star threshold.
      a.targetScore = r[4];
      a.maxKind = r[5];
      a.levels = new int[][] {{r[6], 80, r[6]}};
      // The lanes use kinds x and x + 1, so the first versus row, where x is 1, runs kinds 1 and
      // 2.
      a.laneSetup = new int[][] {{r[6], 0}, {r[6] + 1, 1}};
      return a;
   }

   /** Chapter digit, 1-based. */
   public int leftFrame() {
      // Example: currentLevel 13 shows chapter 2, stage 6.
      return currentLevel / 8 + 1;
   }

   /** Stage digit within the chapter, 1-based. */
   public int rightFrame() {
      return currentLevel % 8 + 1;
   }

   /** Every few frames a fish swims in from a side edge (not in versus, which has its lanes). */
   public void tick() {
      GameScreen s = SceneDispatcher.activeScene;
      // The chapter index currentLevel / 8 runs from 0 to 4, so the interval shrinks through 18,
      // 16, 14, 12 and 10 frames; level 20 gets 14.
      int every = mode == 5 ? 6 : 18 - currentLevel / 8 * 2;
      // Versus mode and a missing scene return before clock moves, while a scene already holding
      // 16 sprites still counts the frame but adds nothing.
      if (mode == 4 || s == null || ++clock % every != 0 || s.sprites.size() >= 16) {
         return;
      }
      // Collect levels send their kind one time in three; specials (11-13) come one time in 24.
      int kind = GameMidlet.random(maxKind + 1);
      if (mode == 2 && GameMidlet.random(3) == 0) {
         kind = levels[0][0];
      } else if (GameMidlet.random(24) == 0) {
         kind = 11 + GameMidlet.random(3);
      }
      boolean left = GameMidlet.random(2) == 0;
      Fish f = new Fish(kind, left ? LaneImages.leftFrames : LaneImages.rightFrames);
      // A left-facing fish enters at the right edge, a right-facing one at the left edge.
      int x = left ? s.originX + s.viewWidth + f.getWidth() / 2 : s.originX - f.getWidth() / 2;
      // Rows start 40 px below the view's top, and 120 px of the view height are left out of the
      // random range.
      f.setPosition(x, s.originY + 40 + GameMidlet.random(s.viewHeight - 120));
      f.setSpeed(1 + GameMidlet.random(2) + (mode == 5 ? 1 : 0));
      f.activate();
      s.addSprite(f);
   }
}
