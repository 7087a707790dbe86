/*
 * Plays each level type, built through the level loader, to its result with Harness key presses:
 * free play, a score level, a collect level, a target level and a versus level. shoot, play and
 * timeUp are the shared steps. shoot places a still fish and fires until it is netted, play waits
 * for the clock to start, and timeUp forces the time out so the result screen opens.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Fish;
import app.GameApp;
import app.GameState;
import app.LaneImages;
import app.Pickup;
import app.screen.ResultScreen;

import com.game.core.GameMidlet;
import com.game.core.Harness;

import java.util.Arrays;

import org.junit.Test;

/** Each mode built from GameApp through the level loader, played with keys to its end. */
public class ModesTest {
   /** Boots past the loader and builds level n (free play for n < 0) with the lessons done. */
   static GameScreen start(int n) {
      Harness.boot();
      synchronized (GameMidlet.class) {
         GameState.tutorialDone = true;
         GameState.freezeUnlocked = 1;
      }
      return Harness.level(n);
   }


   static void waitUntil(String what, Harness.Check c) {
      Harness.waitFor(what, c, 30000);
   }

   /**
    * Counts every fire across shoot calls. The free-play test resets it and uses it as the coin
    * cost of its shots.
    */
   static int shots;

   /** Puts one still fish in front of the cannon and fires at it until the player's net takes it. */
   static Fish shoot(final GameScreen s, int kind, int multiplier) {
      // Up to 40 tries, each on a cleared field with a fresh fish at the screen's centre, waiting
      // for the shot to end. A miss waits 8 frames before the next try, and 40 misses fail the
      // test.
      for (int i = 0; i < 40; i++) {
         final Fish f = new Fish(kind, LaneImages.leftFrames);
         synchronized (GameMidlet.class) {
            s.sprites.removeAllElements();
            f.setSpeed(0);
            f.setMultiplier(multiplier);
            f.setPosition(GameMidlet.screenWidth / 2, 200);
            s.addSprite(f);
         }
         Harness.press(Harness.FIRE);
         shots++;
         waitUntil("the shot", new Harness.Check() {
            public boolean ok() {
               return s.overlays.isEmpty();
            }
         });
         if (f.isCaught() && f.isLeft) {
            return f;
         }
         Harness.frames(8);
      }
      throw new AssertionError("no catch");
   }

   /** Waits until the intro banner is gone and the clock runs. */
   static void play(final GameScreen s) {
      waitUntil("play", new Harness.Check() {
         public boolean ok() {
            return s.timeLeft < s.config.timeLimit;
         }
      });
   }

   static void timeUp(final GameScreen s) {
      synchronized (GameMidlet.class) {
         // Moving the start back 1,000,000 ms (about 16.7 minutes) makes the clock read far past
         // the limit, so a later frame ends the level.
         s.startMillis -= 1000000L;
      }
      waitUntil("the result screen", new Harness.Check() {
         public boolean ok() {
            return s.currentScreen() instanceof ResultScreen;
         }
      });
   }

   @Test
   public void freePlayIntroTopUpCoinsAndLowCoins() {
      GameState.rewardClaimed = false;
      GameState.tutorialSeen = true;
      GameState.coins = 500;
      final GameScreen s = start(-1);
      // a first run: the three intro messages, keys ignored, then play
      Harness.press(Harness.FIRE);
      assertTrue(s.overlays.isEmpty() && s.finished);
      waitUntil("the intro", new Harness.Check() {
         public boolean ok() {
            return GameState.rewardClaimed;
         }
      });
      assertFalse(s.finished);
      // a shot costs coins; a catch pays the fish's points
      shots = 0;
      // Each fire costs one coin here: three shots that end by netting a 20-point fish leave 500 +
      // 20 - 3 = 517.
      int coins = 500 + shoot(s, 3, 1).getPoints() - shots;
      assertEquals(coins, GameState.coins);
      synchronized (GameMidlet.class) {
         // a later day with under 1000 coins tops up 200, once
         GameState.lastRewardDay--;
         // Two reward screens on the same later day must add 200 only once.
         new DailyRewardScreen(GameApp.current());
         new DailyRewardScreen(GameApp.current());
         assertEquals(coins + 200, GameState.coins);
         GameState.coins = 0;
      }
      // no coins: the cannon does not fire and the shop prompt opens
      Harness.press(Harness.FIRE);
      // With no coins nothing is fired, and counter reaching 40 marks the shop prompt.
      assertTrue(s.overlays.isEmpty() && s.counter >= 40);
      // coins again: the energy bar's bonus drop pays
      synchronized (GameMidlet.class) {
         GameState.coins = 500;
         s.addWidget(new Pickup(100, true));
      }
      Harness.frames(20);
      assertEquals(600, GameState.coins);
   }

   @Test
   public void scoreLevelLessonThenStarsAndHighScoreKept() {
      GameState.tutorialSeen = false;
      GameState.levelStars[0] = 0;
      final GameScreen s = start(0);
      // the two-page lesson of the first visit holds the clock and the keys
      Harness.press(Harness.FIRE);
      assertTrue(s.overlays.isEmpty());
      waitUntil("the lesson", new Harness.Check() {
         public boolean ok() {
            return GameState.tutorialSeen;
         }
      });
      assertEquals(60, s.timeLeft);
      play(s);
      // what the level's fish pay in its time when every one is netted (the mean of ten runs)
      // reaches the third star, and half of it the first
      int frames = s.config.timeLimit * 1000 / 66, sum = 0;
      synchronized (GameMidlet.class) {
         for (int i = 0; i < 10 * frames; i++) {
            s.sprites.removeAllElements();
            s.config.tick();
            for (int j = 0; j < s.sprites.size(); j++) {
               sum += ((Fish) s.sprites.elementAt(j)).getPoints();
            }
         }
      }
      assertTrue(sum / 10 >= s.config.starThresholds[2] && sum / 20 >= s.config.starThresholds[0]);
      // This one catch at multiplier 50 makes up the whole score of the run.
      shoot(s, 0, 50);
      timeUp(s);
      // 500 points: the second star of 300/500/800
      assertEquals(2, GameState.levelStars[0]);
      assertEquals(500, GameState.highScore);
      // a worse replay keeps both
      GameScreen again = start(0);
      play(again);
      shoot(again, 0, 1);
      timeUp(again);
      assertEquals(2, GameState.levelStars[0]);
      assertEquals(500, GameState.highScore);
   }

   @Test
   public void collectLevelCountsOnlyItsKind() {
      GameState.levelStars[1] = 0;
      GameScreen s = start(1);
      int kind = s.config.levels[0][0];
      play(s);
      // one short of the second star (4/7/10), and a fish of another kind
      shoot(s, kind + 1, 1);
      for (int i = 1; i < s.config.starThresholds[1]; i++) {
         shoot(s, kind, 1);
      }
      timeUp(s);
      assertEquals(1, GameState.levelStars[1]);
   }

   @Test
   public void targetLevelEndsWhenItsHitsRunOut() {
      GameState.levelStars[2] = 0;
      final GameScreen s = start(2);
      play(s);
      // Fires at an empty field up to 200 times, 3 frames apart, until the hits run out and
      // ResultScreen opens; timeLeft must still be above 0.
      for (int i = 0; i < 200 && !(s.currentScreen() instanceof ResultScreen); i++) {
         synchronized (GameMidlet.class) {
            s.sprites.removeAllElements();
         }
         Harness.press(Harness.FIRE);
         Harness.frames(3);
      }
      assertTrue(s.currentScreen() instanceof ResultScreen);
      // the stars count the seconds left (10/25/40)
      int t = s.timeLeft;
      assertTrue(t > 0);
      assertEquals(t >= 40 ? 3 : t >= 25 ? 2 : t >= 10 ? 1 : 0, GameState.levelStars[2]);
   }

   @Test
   public void targetLevelCountsOneHitATurnAndStopsAtTheLast() {
      final GameScreen s = start(2);
      play(s);
      synchronized (GameMidlet.class) {
         // With speed and swingOffset at 0 and remaining at 3, two banner hits leave 1, and
         // freezes = 2 covers both STAR presses.
         LessonsTest.set(s, "speed", 0);
         LessonsTest.set(s, "swingOffset", 0);
         LessonsTest.set(s, "remaining", 3);
         GameState.freezes = 2;
      }
      // two '*' banners in play count one hit each
      Harness.press(Harness.STAR);
      Harness.press(Harness.STAR);
      assertEquals(new Integer(1), LessonsTest.get(s, "remaining"));
      waitUntil("the banners", new Harness.Check() {
         public boolean ok() {
            return s.buttons.isEmpty();
         }
      });
      // two shots that meet the gun in one frame: the first completes it, the second is not counted
      synchronized (GameMidlet.class) {
         s.sprites.removeAllElements();
         // Two fires in one frame: the first takes remaining from 1 to 0, and the second must not
         // take it below 0.
         s.camera.fire();
         s.camera.fire();
      }
      waitUntil("the shots", new Harness.Check() {
         public boolean ok() {
            return s.overlays.isEmpty();
         }
      });
      assertEquals(new Integer(0), LessonsTest.get(s, "remaining"));
   }

   @Test
   public void versusOpponentScoresPromptsAndLastLevelUnlocksMaster() {
      Arrays.fill(GameState.levelStars, 1);
      GameState.levelStars[39] = 0;
      GameState.masterUnlocked = false;
      final BattleScreen s = (BattleScreen) start(39);
      waitUntil("the opponent's catch", new Harness.Check() {
         public boolean ok() {
            return s.leftScore > 0;
         }
      });
      synchronized (GameMidlet.class) {
         // An opponent lead of 201 must bring up the prompt (counter at 40 or more) within 2
         // frames.
         s.leftScore = s.rightScore + 201;
      }
      Harness.frames(2);
      assertTrue(s.counter >= 40);
      shoot(s, 0, 200);
      synchronized (GameMidlet.class) {
         // Zeroing the opponent after the multiplier-200 catch makes the lead the player's whole
         // score; the stars need a lead above 150, 300 or 500.
         s.leftScore = 0;
      }
      timeUp(s);
      int lead = s.rightScore - s.leftScore;
      assertEquals(lead > 500 ? 3 : lead > 300 ? 2 : lead > 150 ? 1 : 0, GameState.levelStars[39]);
      assertTrue(GameState.masterUnlocked && GameState.masterPending);
      // Resets the shared static state so later tests do not start with every level starred or
      // master unlocked.
      Arrays.fill(GameState.levelStars, 0);
      GameState.masterUnlocked = GameState.masterPending = false;
   }
}
