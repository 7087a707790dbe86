/*
 * Marks fish as netted or free through their hooked flag, which stops a fish moving and keeps
 * shots and the opponent from choosing it. It also holds the cooling settings for the cannon heat
 * bars.
 */
package app;

import java.util.Vector;

/** Fish held in a net, and the cooling of the cannon heat bars (GameScreen.coolBars). */
public class Groups {
   // Per bar (stage 7..12): percent of the bar that cools away each interval (ms).
   public static int[] rates = new int[]{25, 15, 20, 20, 20, 20};
   public static int[] intervals = new int[]{1000, 1000, 1000, 1000, 1000, 1000};
   // How long a full (overheated) bar holds before it drains.
   public static int holdMillis = 1500;

   public static void add(Vector fish, Actor net) {
      mark(fish, true);
   }

   public static void remove(Vector fish, Actor net) {
      mark(fish, false);
   }

   private static void mark(Vector fish, boolean hooked) {
      for(int i = 0; i < fish.size(); ++i) {
         ((Fish)fish.elementAt(i)).hooked = hooked;
      }
   }
}
