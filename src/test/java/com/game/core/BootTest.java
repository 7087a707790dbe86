/*
 * Replays a first run from the splash through the loader to the starter-pack offer. It then closes
 * the offer and checks that the game lands on the main menu with the purchase flow inactive.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvalix.StageController;
import com.pub.TextDraw;

import org.junit.Test;

public class BootTest {
   @Test
   public void bootsThroughSplashLoaderAndOfferToMainMenu() {
      Harness.boot();
      // A screen above 1 means the shared boot has already passed the splash.
      if (GameMidlet.screen > 1) {
         // the harness boots past the loader: replay a first run from the splash, with no save
         StageController.clearState();
         try {
            javax.microedition.rms.RecordStore.deleteRecordStore("save");
         } catch (Exception e) {
            // none yet
         }
         Harness.go(0, 1);
      }
      Harness.waitScreen(1);
      Harness.waitScreen(2);
      // the starter-pack offer opens over screen 2 until it is closed
      Harness.waitFor("offer", new Harness.Check() {
         public boolean ok() {
            return StageController.active;
         }
      }, 5000);
      assertTrue(TextDraw.visible);
      // Three more frames pass with the offer open, and the game must still be on screen 2.
      Harness.frames(3);
      assertEquals(2, GameMidlet.screen);
      Harness.press(Harness.RIGHT_SOFT);
      Harness.waitScreen(4);
      assertFalse(StageController.active);
   }
}
