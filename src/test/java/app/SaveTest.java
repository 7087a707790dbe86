/*
 * Checks that GameState.save followed by the boot loader restores every public GameState field,
 * the achieved flags and GameApp.currentLevel. It also checks that, with the save record deleted,
 * a boot keeps the values already in memory and opens the starter pack. fill writes known values,
 * dump turns the state into one string that can be compared, and bootLoader reruns loading.
 */
package app;

import static org.junit.Assert.*;

import com.game.core.GameMidlet;
import com.game.core.Harness;
import com.pelvalix.StageController;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveTest {
   /** Sets every saved field from k (0 or 1): distinct values for 1, zeros and false for 0. */
   static void fill(int k) throws Exception {
      GameState.coins = 11 * k;
      GameState.coinsEarned = 12 * k;
      GameState.score = 13 * k;
      GameState.highScore = 14 * k;
      GameState.hints = 15 * k;
      GameState.freezes = 16 * k;
      GameState.bonuses = 17 * k;
      GameState.bonusUnlocked = GameState.hintUnlocked = GameState.freezeUnlocked = k;
      GameState.visitCount = 18 * k;
      GameState.lastRewardDay = 19 * k;
      GameState.catchCount = 20 * k;
      GameState.playSeconds = 21 * k;
      GameApp.currentLevel = 22 * k;
      for (int i = 0; i < 4; i++) GameState.statLevels[i] = k * (i + 1);
      for (int i = 0; i < 40; i++) {
         GameState.levelStars[i] = k * (i % 4);
         GameState.cleared[i] = k == 1 && i % 3 == 0;
      }
      GameState.started = GameState.unlocked = GameState.bonusClaimed = GameState.tutorialDone = GameState.tutorialSeen
            = GameState.rewardClaimed = GameState.masterUnlocked = GameState.masterPending = k == 1;
      // achieved is not among the public fields dump lists, so it is written by reflection and
      // compared through isAchieved for flags 0 to 10.
      Field f = GameState.class.getDeclaredField("achieved");
      f.setAccessible(true);
      f.setInt(null, 0x5A5 * k);
      GameState.recalculate();
   }

   static String dump() {
      StringBuffer s = new StringBuffer();
      // getFields lists only public fields, and arrays are printed by content, so two dumps
      // compare by value.
      for (Field f : GameState.class.getFields()) {
         try {
            Object v = f.get(null);
            s.append(f.getName()).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v)
                  : v instanceof boolean[] ? Arrays.toString((boolean[]) v) : String.valueOf(v)).append(' ');
         } catch (IllegalAccessException e) {
            throw new AssertionError(e);
         }
      }
      for (int i = 0; i < 11; i++) s.append(GameState.isAchieved(i) ? 'A' : '-');
      return s.append(" level=").append(GameApp.currentLevel).toString();
   }

   /** Runs the boot loader again (step 0 loads, step 1 init) up to screen 2. */
   static void bootLoader() {
      StageController.clearState();
      Harness.go(1, 1);
      Harness.waitScreen(2);
   }

   @Test
   public void roundTripRestoresEveryFieldAndAFirstRunKeepsTheDefaults() throws Exception {
      Harness.boot();
      String saved;
      // State is changed while holding the lock on GameMidlet.class, so these writes do not
      // interleave with other code that locks it.
      synchronized (GameMidlet.class) {
         fill(1);
         saved = dump();
         GameState.save();
         // Zeroing after the save means the reload, not leftover memory, has to bring the values
         // back.
         fill(0);
      }
      bootLoader();
      assertEquals(saved, dump());

      synchronized (GameMidlet.class) {
         // With the record gone and coins at 500, the dump taken before booting must come through
         // the boot unchanged.
         RecordStore.deleteRecordStore("save");
         fill(0);
         GameState.coins = 500;
      }
      String defaults = dump();
      bootLoader();
      assertFalse(GameState.hasData());
      assertEquals(defaults, dump());
      // with no record the starter pack opens on its success text (state 4)
      Harness.waitFor("starter pack", () -> StageController.active, 5000);
      assertEquals(4, StageController.state);
      synchronized (GameMidlet.class) {
         StageController.clearState();
      }
   }
}
