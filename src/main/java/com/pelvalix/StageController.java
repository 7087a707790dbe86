/*
 * A five-level reward dialog drawn through TextDraw. goLevel picks a level and opens the dialog,
 * and update then runs the per-frame state machine. State 0 asks whether to go ahead, 1 waits for
 * a result, 3 offers a retry, and 4 grants the reward. Key 32768 or a tap on the left quarter
 * accepts, while key 65536 or a tap on the right quarter declines. Every end path calls
 * clearState, which sets active to false so update stops.
 */
package com.pelvalix;

import app.GameState;

import com.game.core.GameMidlet;
import com.pub.Level;
import com.pub.TextDraw;
import com.game.screen.Dialogs;
import com.game.screen.SceneDispatcher;

import state.Flags;

import javax.microedition.lcdui.Graphics;

public class StageController extends Thread {
   /**
    * Indexes stepIds and rewardIds in setState, so it must stay within 0 to 4.
    */
   public static int level;// 현재 단계
   public static int[] bonusIds = { 5, 10, 12, 14, 16 };
   public static int[] stepIds = { 8, 11, 13, 15, 17 };
   public static int[] rewardIds = { 19, 21, 22, 23, 20 };
   static int idleTicks = 0;
   static boolean running = true;
   public static boolean active = false; // 서브스테이지 진행 중 여부
   public static byte subState = -1;
   public static byte state = -1; //현재 대화 단계
   public static byte pendingA = 0;
   public static byte pendingB = 0;
   public static boolean finished = false; // 참이면 advance()에서 4단계로 이동 (보상은 4단계 키에서 지급)

   public static void reset() {
      clearState();
   }

   /**
    * The dialog starts at state 0 when saved data exists and at state 4 otherwise.
    */
   public static void goLevel(int curLevel) {
      level = curLevel;
      // 메시지 창 띄우기 및 설정
      TextDraw.mode = 2;
      TextDraw.visible = true;
      active = true;
      if (GameState.hasData()) {
         setState((byte) 0, (byte) 0);
      } else {
         setState((byte) 4, (byte) 0);
      }
   }

   public static void update() {
      if (!active) return;

      switch (state) {
         case 0:
            GameMidlet.resetInput();
            // 키 32768 또는 화면 왼쪽 1/4 터치
            if (GameMidlet.isKeyPressed(32768) || GameMidlet.isTouched(0, 0, GameMidlet.screenWidth / 4, GameMidlet.screenHeight)) {
               setState((byte) 1, (byte) 0); // processing: a second OK must not send a second request
               SplashScreen.startSplash();
               Dialogs.selecting = false;
            }
            // 키 65536 또는 화면 오른쪽 1/4 터치
            if (GameMidlet.isKeyPressed(65536)
                  || GameMidlet.isTouched(GameMidlet.screenWidth / 4 * 3, 0, GameMidlet.screenWidth / 4, GameMidlet.screenHeight)) {
               if (level == 0) {
                  Dialogs.selecting = false;
               }

               // Declining sets active to false, so the following calls to update return at once.
               clearState();
               idleTicks = 0;
               GameMidlet.clearKeys();
            }
            break;

         case 1:
            // The dialog stays in state 1 until Flags.ready is set. A Level.outcome other than 0
            // or 1 also leaves it there.
            if (Flags.ready) {
               if (Level.outcome == 0) {
                  setState((byte) 3, (byte) 0);
               } else if (Level.outcome == 1) {
                  if (level == 0) {
                     // Example for level 0 with the flag false: visitCount 0 becomes 1, which is
                     // below 2, so state 2 follows. On the next pass it becomes 2, so state 4
                     // follows instead.
                     if (MenuScreen.frameCounter == false) {
                        GameState.visitCount++;

                        if (GameState.visitCount < 2) {
                           setState((byte) 2, (byte) 0);
                        } else {
                           setState((byte) 4, (byte) 0);
                        }
                     } else {
                        setState((byte) 4, (byte) 0);
                     }
                  } else {
                     setState((byte) 4, (byte) 0);
                  }
               }
            }
            break;

         case 3:
            // A retry restarts the splash and goes back to waiting in state 1.
            if (GameMidlet.isKeyPressed(32768)
                  || GameMidlet.isTouched(0, 0, GameMidlet.screenWidth / 4, GameMidlet.screenHeight)) {
               SplashScreen.startSplash();
               setState((byte) 1, (byte) 0);
            }
            if (GameMidlet.isKeyPressed(65536)
                  || GameMidlet.isTouched(GameMidlet.screenWidth / 4 * 3, 0, GameMidlet.screenWidth / 4, GameMidlet.screenHeight)) {
               clearState();
               idleTicks = 0;
               GameMidlet.clearKeys();
            }
            break;
         case 4:
            // 키 입력 또는 화면 아무 곳 터치 시 보상 지급 후 종료
            if (GameMidlet.isKeyPressed(114688) || GameMidlet.isTouched(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight)) {
               // The reward is applied before clearState, and running is then set to false.
               applyReward();
               clearState();
               running = false;
               GameMidlet.clearKeys();
            }
            break;
      }

   }

   /**
    * With finished set, the flow switches to state 4, whose key grants the reward (once). Otherwise
    * the flow returns to state 3.
    */
   public static void advance() {
      if (finished) {
         setState((byte) 4, (byte) 0);
      }

      else {
         setState((byte) 3, (byte) 0);
      }
   }

   public static void render(Graphics g) {

      // Drawing is handed to the screen dispatcher.
      SceneDispatcher.render(g);
   }

   public static void stopAll() {
      // Releases the current screen's assets through the dispatcher.
      SceneDispatcher.stopEffects();
   }

   // 상태 전환 및 해당 메시지 표시
   public static void setState(byte _state, byte sub) {
      state = _state;
      subState = sub;
      // Any text already shown is cleared before the prompt for the new state is shown.
      TextDraw.clear();

      switch (state) {
         // All the choice prompts use texts 0 and 1 of group 5 as their two options. Example for
         // level 2: state 0 shows reward text 22, and states 2 and 4 both show step text 13.
         case 0: // 보상 문구
            TextDraw.showChoice(TextDraw.getText(5, rewardIds[level]), // 보상 텍스트 id
                  TextDraw.getText(5, 0),
                  TextDraw.getText(5, 1)
            );
            break;

         case 1:
            TextDraw.showText(TextDraw.getText(5, 2)
            );
            break;
         case 2:
            TextDraw.showChoice(TextDraw.getText(5, stepIds[level]),
                  TextDraw.getText(5, 0),
                  TextDraw.getText(5, 1)
            );
            break;
         case 3:
            TextDraw.showChoice(TextDraw.getText(5, 3),
                  TextDraw.getText(5, 0),
                  TextDraw.getText(5, 1)
            );
            break;
         case 4:
            TextDraw.showChoice(TextDraw.getText(5, stepIds[level]),
                  TextDraw.getText(5, 0),
                  TextDraw.getText(5, 1)
            );
            break;
      }
   }

   // 상태 초기화
   public static void clearState() {
      // level and running keep their values, so a later goLevel call must set the level again.
      state = -1;
      subState = -1;
      active = false;
      finished = false;

      TextDraw.clear();
   }

   // 보상 지급 처리
   private static void applyReward() {
      // Each level grants a different set of values. Any other level grants nothing but still
      // recalculates and saves.
      if (level == 0) {
         GameState.bonusUnlocked = 1;
         GameState.bonusClaimed = true;

         GameState.coins += 2000;
         GameState.coinsEarned += 2000;

      }
      else if (level == 1) {
         GameState.hints += 20;
         GameState.freezes += 20;
         GameState.bonuses += 10;
      }
      else if (level == 2) {
         // Each entry is set to 3, and that 3 is added to slotTotal. Four entries would add 12.
         for (int i = 0; i < GameState.statLevels.length; i++) {
            GameState.statLevels[i] = 3;
            GameState.slotTotal += GameState.statLevels[i];
         }
         GameState.bonuses += 3;

      }
      else if (level == 3) {
         GameState.unlocked = true;
      }
      else if (level == 4) {
         GameState.coinsEarned += 25000;
         GameState.coins += 25000;
         GameState.bonuses += 3;
         GameState.freezes += 5;

      }
      // The derived values are recalculated first, and the result is saved afterwards.
      GameState.recalculate();
      GameState.save();
   }
}
