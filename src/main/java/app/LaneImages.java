/*
 * Fills two tables of fish image ids: kind i maps to id i facing left and to id i + 14 facing
 * right.
 */
package app;

/** GameAssets.gun ids per fish kind: left-facing 0..13, right-facing 14..27. */
public class LaneImages {
   public static final int[] leftFrames = new int[14];
   public static final int[] rightFrames = new int[14];

   static {
      for(int i = 0; i < 14; ++i) {
         leftFrames[i] = i;
         rightFrames[i] = i + 14;
      }
   }
}
