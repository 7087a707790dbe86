/*
 * Checks the pixel-buffer warps and drawing. WaveWarp shifts each row and ColumnWarp each column
 * of a source by a sine offset into a buffer widened or heightened by twice the amplitude.
 * PixelBuffer's copyFrom, fillRect and anchored draw are checked as well. The source is numbered
 * from 1, so any 0 in a warped buffer is padding and every copied pixel can be traced to its
 * place.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.core.Harness;
import com.lantatix.api.RasterSource;
import com.lantatix.impl.buffer.PixelBuffer;
import com.lantatix.impl.warp.ColumnWarp;
import com.lantatix.impl.warp.WaveWarp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WarpTest {
   /**
    * Pixel i holds i + 1, never 0.
    */
   private static PixelBuffer numbered(int w, int h) {
      PixelBuffer b = new PixelBuffer(w, h);
      for (int i = 0; i < w * h; i++) {
         b.getPixels()[i] = i + 1;
      }
      return b;
   }

   /** Each line (row, or column when !rows) of src must sit whole in dst at a shift of a - a*sin(angle), within 0..2a. */
   private static void assertShifted(RasterSource src, RasterSource dst, int a, int angle, int step, boolean rows) {
      int w = src.getWidth(), dw = dst.getWidth(), lines = rows ? src.getHeight() : w, len = rows ? w : src.getHeight();
      for (int line = 0; line < lines; line++, angle += step) {
         int shift = 0, filled = 0;
         // The first nonzero index along the line is its shift.
         while (dst.getPixels()[rows ? line * dw + shift : shift * dw + line] == 0) {
            shift++;
         }
         assertTrue("shift " + shift + " outside 0.." + 2 * a, shift <= 2 * a);
         // The 1.0 tolerance allows a whole pixel of rounding.
         assertEquals(a - a * Math.sin(Math.toRadians(angle)), shift, 1.0);
         for (int k = 0; k < len; k++) {
            assertEquals(src.getPixels()[rows ? line * w + k : k * w + line],
                  dst.getPixels()[rows ? line * dw + shift + k : (shift + k) * dw + line]);
         }
         // Counting nonzero pixels across the whole output line shows that only the source line
         // landed in it.
         for (int k = 0; k < (rows ? dw : dst.getHeight()); k++) {
            filled += dst.getPixels()[rows ? line * dw + k : k * dw + line] != 0 ? 1 : 0;
         }
         assertEquals("line " + line + " spilled", len, filled);
      }
   }

   @Test
   public void warpsShiftEachRowOrColumnByTheSineWithinTheExtraRoom() {
      PixelBuffer src = numbered(36, 40);
      WaveWarp wave = new WaveWarp();
      ColumnWarp column = new ColumnWarp();
      for (int a = 1; a <= 9; a += 4) {
         // phase covers one full cycle: the start angle is phase * 180 / a degrees, so phase 2a
         // would be 360. With a = 5 and phase 3, row 0 starts at 108 degrees and shifts 5 - 5 sin
         // 108°, about 0.24, so 0 within the tolerance.
         for (int phase = 0; phase < 2 * a; phase++) {
            wave.setAmplitude(a);
            wave.setSegments(2);
            wave.setPhase(phase);
            RasterSource waved = wave.warp(src);
            assertEquals(36 + 2 * a, waved.getWidth());
            assertEquals(40, waved.getHeight());
            // Two segments over 40 rows give 720 / 40 = 18 degrees per row, written as 360 / 20.
            assertShifted(src, waved, a, phase * 180 / a, 360 / 20, true);
            column.setAmplitude(a);
            column.setSegments(3);
            column.setPhase(phase);
            RasterSource columned = column.warp(src);
            assertEquals(36, columned.getWidth());
            assertEquals(40 + 2 * a, columned.getHeight());
            // Three segments over 36 columns give 1080 / 36 = 30 degrees per column, written as
            // 360 / 12.
            assertShifted(src, columned, a, phase * 180 / a, 360 / 12, false);
         }
      }
   }

   @Test
   public void fillRectFillsOnlyItsRectangleInTheSharedPixels() {
      PixelBuffer a = numbered(10, 8), b = new PixelBuffer();
      b.copyFrom(a);
      // copyFrom shares the pixel array, so fills through b show in a.
      assertSame(a.getPixels(), b.getPixels());
      assertEquals(10, b.getWidth());
      assertEquals(8, b.getHeight());
      b.fillRect(2, 1, 4, 3, -1);
      // The first fill covers x 2..5 and y 1..3; this one ends exactly at the right and bottom
      // edges, x 7..9 and y 6..7.
      b.fillRect(7, 6, 3, 2, -2);
      for (int i = 0; i < 80; i++) {
         int x = i % 10, y = i / 10;
         int want = x >= 2 && x < 6 && y >= 1 && y < 4 ? -1 : x >= 7 && y >= 6 ? -2 : i + 1;
         assertEquals("pixel " + x + "," + y, want, a.getPixels()[i]);
      }
   }

   @Test
   public void drawPlacesTheBufferByItsAnchor() {
      // Image and Graphics need the emulator running.
      Harness.boot();
      PixelBuffer b = new PixelBuffer(4, 2);
      b.fillRect(0, 0, 4, 2, 0xff00ff00);
      // Each case gives an anchor and the top-left corner where a 4 by 2 buffer drawn at (10, 10)
      // must land. Centring moves it back by half its size, to 10 - 2 and 10 - 1, and bottom-right
      // by all of it, to 10 - 4 and 10 - 2.
      int[][] cases = {{Graphics.TOP | Graphics.LEFT, 10, 10}, {Graphics.HCENTER | Graphics.VCENTER, 8, 9},
            {Graphics.BOTTOM | Graphics.RIGHT, 6, 8}, {Graphics.BOTTOM | Graphics.HCENTER, 8, 8}};
      for (int[] c : cases) {
         Image im = Image.createImage(20, 20);
         assertTrue(b.draw(im.getGraphics(), 10, 10, c[0], false));
         int[] px = new int[400];
         im.getRGB(px, 0, 20, 0, 0, 20, 20);
         for (int i = 0; i < 400; i++) {
            int x = i % 20 - c[1], y = i / 20 - c[2];
            // Every pixel must be green exactly inside that rectangle, so a shifted or oversized
            // draw fails.
            assertEquals("anchor " + c[0] + " at " + i % 20 + "," + i / 20,
                  x >= 0 && x < 4 && y >= 0 && y < 2, px[i] == 0xff00ff00);
         }
      }
   }
}
