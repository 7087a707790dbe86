/*
 * Keeps the player's progress in static fields and moves it to and from record 1 of the save
 * store. loadData reads the raw record, applyData decodes it through fields() and rebuilds
 * slotTotal, and save encodes the same fields and writes them back. The score and achievement
 * methods save at once. fields() reads when in is set and writes otherwise, so one list defines
 * the format in both directions.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress, kept in one record of the "save" record store. coins pay for shots in
 * free play, coinsEarned counts every coin ever won, score is the credits won in levels.
 */
public class GameState {
   public static int coins = 500, coinsEarned, score, highScore;
   public static int hints, freezes, bonuses, gems, points, medals;
   public static int bonusUnlocked, hintUnlocked, freezeUnlocked;
   public static int visitCount, lastRewardDay, catchCount, playSeconds, slotTotal;
   public static int[] statLevels = new int[4];
   /** statTargets[4]: the catches of the catch-record achievement. */
   public static final int[] statTargets = {50, 100, 200, 500, 1000};
   public static int[] levelStars = new int[40];
   /** The level's bonus round is done. */
   public static boolean[] cleared = new boolean[40];
   public static boolean started, unlocked, bonusClaimed, tutorialDone, tutorialSeen, rewardClaimed;
   public static boolean masterUnlocked, masterPending;
   private static int[] bestScores = new int[40];
   private static int achieved;
   /**
    * Holds the raw record from loadData, decoded only when applyData runs; it is null when the
    * store could not be read.
    */
   private static byte[] data;
   private static DataInputStream in;
   private static DataOutputStream out;

   public static boolean hasData() {
      try {
         // With false, a missing store throws and counts as no data instead of being created.
         RecordStore rs = RecordStore.openRecordStore("save", false);
         int n = rs.getNumRecords();
         rs.closeRecordStore();
         return n > 0;
      } catch (Exception e) {
         return false;
      }
   }

   public static void loadData() {
      try {
         RecordStore rs = RecordStore.openRecordStore("save", false);
         // Progress always lives in record 1; the first addRecord in save creates it with that id.
         data = rs.getRecord(1);
         rs.closeRecordStore();
      } catch (Exception e) {
         data = null;
      }
   }

   public static void applyData() {
      if (data == null) {
         return;
      }
      in = new DataInputStream(new ByteArrayInputStream(data));
      try {
         fields();
      } catch (IOException e) {
         // a short record leaves the rest at their defaults
      }
      in = null;
      recalculate();
   }

   public static void save() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
      try {
         fields();
         byte[] d = bytes.toByteArray();
         RecordStore rs = RecordStore.openRecordStore("save", true);
         if (rs.getNumRecords() == 0) {
            rs.addRecord(d, 0, d.length);
         } else {
            // Later saves overwrite record 1 in place.
            rs.setRecord(1, d, 0, d.length);
         }
         rs.closeRecordStore();
      } catch (Exception e) {
         // unsaved progress stays in memory
      }
      out = null;
   }

   /** Reads (while in is set) or writes every saved field, in one order. */
   private static void fields() throws IOException {
      // Every field is a 4-byte int, 148 in all: 16 here, three per level for 40 levels, 4 stat
      // levels and 8 flags, for 592 bytes. Changing this order or inserting a field mid-list
      // shifts every later value of an existing save; appending keeps old saves readable, since a
      // short record just stops early.
      coins = io(coins);
      coinsEarned = io(coinsEarned);
      score = io(score);
      highScore = io(highScore);
      visitCount = io(visitCount);
      GameApp.currentLevel = io(GameApp.currentLevel);
      hints = io(hints);
      freezes = io(freezes);
      bonuses = io(bonuses);
      bonusUnlocked = io(bonusUnlocked);
      hintUnlocked = io(hintUnlocked);
      freezeUnlocked = io(freezeUnlocked);
      lastRewardDay = io(lastRewardDay);
      catchCount = io(catchCount);
      playSeconds = io(playSeconds);
      achieved = io(achieved);
      for (int i = 0; i < 40; i++) {
         levelStars[i] = io(levelStars[i]);
         bestScores[i] = io(bestScores[i]);
         // Booleans are stored as 0 or 1.
         cleared[i] = io(cleared[i] ? 1 : 0) != 0;
      }
      for (int i = 0; i < statLevels.length; i++) {
         statLevels[i] = io(statLevels[i]);
      }
      // The flags go through an array so one loop serves both directions, and they are then copied
      // back to their fields.
      boolean[] f = {started, unlocked, bonusClaimed, tutorialDone, tutorialSeen, rewardClaimed, masterUnlocked, masterPending};
      for (int i = 0; i < f.length; i++) {
         f[i] = io(f[i] ? 1 : 0) != 0;
      }
      started = f[0];
      unlocked = f[1];
      bonusClaimed = f[2];
      tutorialDone = f[3];
      tutorialSeen = f[4];
      rewardClaimed = f[5];
      masterUnlocked = f[6];
      masterPending = f[7];
   }

   private static int io(int v) throws IOException {
      if (in != null) {
         return in.readInt();
      }
      // When writing, the value comes back unchanged, so the assignments in fields() leave every
      // field as it was.
      out.writeInt(v);
      return v;
   }

   /** Runs after the saved data is applied and keeps it: only the derived slotTotal is rebuilt. */
   public static void init() {
      recalculate();
   }

   public static void recalculate() {
      slotTotal = 0;
      for (int i = 0; i < statLevels.length; i++) {
         slotTotal += statLevels[i];
      }
   }

   /** Before a level: each tool the versus tutorial has taught starts with at least one use. */
   public static void prepare() {
      // Only empty stocks are raised to one; larger counts are left alone.
      if (hintUnlocked != 0 && hints < 1) {
         hints = 1;
      }
      if (freezeUnlocked != 0 && freezes < 1) {
         freezes = 1;
      }
      if (bonusUnlocked != 0 && bonuses < 1) {
         bonuses = 1;
      }
   }

   /** Keeps the best stars and score of GameApp.currentLevel and adds the score to the credits. */
   public static void recordResult(int hits, int points, int stars) {
      int l = GameApp.currentLevel;
      if (stars > levelStars[l]) {
         levelStars[l] = stars;
      }
      if (points > bestScores[l]) {
         bestScores[l] = points;
      }
      // highScore follows the best score of the level just played, not the best over all levels.
      highScore = bestScores[l];
      // The full points of every run are added, even a run below the best.
      score += points;
      save();
   }

   public static void addScore(int points) {
      score += points;
      save();
   }

   public static void resetCredits() {
      score = 0;
      save();
   }

   public static void addCoins(int n) {
      coins += n;
      coinsEarned += n;
   }

   /** A coin pickup. */
   public static void addBonus(int n) {
      addCoins(n);
   }

   public static boolean isAchieved(int i) {
      // Each achievement is one bit of an int, so ids run from 0 to 31; setAchieved(3) sets the
      // bit worth 8.
      return (achieved >> i & 1) != 0;
   }

   public static void setAchieved(int i) {
      achieved |= 1 << i;
      save();
   }
}
