/*
 * Runs the purchase flow StageController shows, with SdkClient.paid deciding whether the payment
 * answer succeeds. One test walks an unpaid buy through processing, failure and retry and checks
 * that the game state is left as it was. The other grants each of the five purchase points once
 * and compares the counters with the expected reward. snap flattens the affected GameState fields
 * into one array in a fixed order, so a whole reward is compared by one assertArrayEquals.
 */
package com.pelvalix;

import static org.junit.Assert.*;

import app.GameState;
import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.pub.TextDraw;
import java.util.Arrays;
import org.junit.Test;
import sdk.client.SdkClient;

public class PurchaseTest {
   /** coins, coinsEarned, hints, freezes, bonuses, bonusUnlocked, upgrade levels, unlocked, bonusClaimed */
   static int[] snap() {
      int up = 0;
      // Upgrade levels become decimal digits, so levels 1 and 2 read as 12; this holds only while
      // each level is below 10.
      for (int i = 0; i < GameState.statLevels.length; i++) up = up * 10 + GameState.statLevels[i];
      return new int[] {GameState.coins, GameState.coinsEarned, GameState.hints, GameState.freezes, GameState.bonuses,
            GameState.bonusUnlocked, up, GameState.unlocked ? 1 : 0, GameState.bonusClaimed ? 1 : 0};
   }

   static void waitState(final int s) {
      // A state counts only while the flow is open.
      Harness.waitFor("state " + s, () -> StageController.active && StageController.state == s, 5000);
   }

   @Test
   public void unpaidOfferProcessesFailsRetriesAndLeavesStateAsItWas() {
      Harness.boot();
      GameState.tutorialDone = GameState.rewardClaimed = true; // free play past its intro
      Harness.level(-1);
      synchronized (GameMidlet.class) {
         SdkClient.paid = false;
         GameState.started = false;
         GameState.save(); // a record exists: the flow opens on the offer
      }
      Harness.press(Harness.LEFT_SOFT); // pause menu, cursor on the buy row
      Harness.press(Harness.FIRE);
      assertFalse("trial: the buy row waits for the full game", StageController.active);
      GameState.started = true;
      int[] before = snap();
      Harness.press(Harness.FIRE);
      assertEquals(1, StageController.level);
      waitState(0);
      Harness.press(Harness.LEFT_SOFT);
      assertEquals("processing", 1, StageController.state);
      Harness.press(Harness.LEFT_SOFT); // ignored while processing
      // With paid false the answer ends in state 3, and the left soft key there retries.
      waitState(3);
      Harness.press(Harness.LEFT_SOFT); // retry
      assertEquals(1, StageController.state);
      waitState(3);
      Harness.press(Harness.RIGHT_SOFT);
      assertFalse(StageController.active);
      assertFalse(TextDraw.visible);
      // After a failure and a close, nothing has been granted.
      assertArrayEquals(before, snap());
      GameState.started = false;
   }

   @Test
   public void paidAnswerGrantsEachPointsRewardOnce() {
      // Each row is the expected snap() after one purchase, indexed by purchase point. Point 0,
      // for instance, gives 2000 coins, counts them as earned, and sets bonusUnlocked and
      // bonusClaimed.
      int[][] want = {{2000, 2000, 0, 0, 0, 1, 0, 0, 1}, {0, 0, 20, 20, 10, 0, 0, 0, 0}, {0, 0, 0, 0, 3, 0, 3333, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 1, 0}, {25000, 25000, 0, 5, 3, 0, 0, 0, 0}};
      Harness.boot();
      try {
         for (int p = 0; p < 5; p++) {
            synchronized (GameMidlet.class) {
               StageController.clearState();
               SdkClient.paid = true;
               // Zeroing and saving before each pass means each snapshot shows only that pass's
               // reward.
               GameState.coins = GameState.coinsEarned = GameState.hints = GameState.freezes = GameState.bonuses = 0;
               GameState.bonusUnlocked = 0;
               Arrays.fill(GameState.statLevels, 0);
               GameState.unlocked = GameState.bonusClaimed = false;
               GameState.save();
            }
            if (p == 0) {
               Harness.go(2, 0); // the starter pack
            } else {
               Harness.go(14, 0); // the shop: each pass moves one row down, so four passes see all four packs
               Harness.press(Harness.DOWN);
               Harness.press(Harness.FIRE);
            }
            waitState(0);
            int point = StageController.level;
            Harness.press(Harness.LEFT_SOFT);
            // With paid true the answer ends in state 4, and FIRE closes the flow.
            waitState(4);
            Harness.press(Harness.FIRE);
            assertFalse(StageController.active);
            assertArrayEquals("point " + point, want[point], snap());
            // Clearing the row makes a second grant at the same point fail, since a null expected
            // array never equals a snapshot.
            want[point] = null;
         }
      } finally {
         SdkClient.paid = false;
      }
      // Five cleared rows show that every point was reached exactly once.
      assertEquals("every point reached", "[null, null, null, null, null]", Arrays.deepToString(want));
   }
}
