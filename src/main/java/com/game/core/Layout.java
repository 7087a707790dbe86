/*
 * Static tables of pixel positions, spacings and extra key masks that the screens read; the
 * two-element rows are x, y pairs.
 */
package com.game.core;

/**
 * Screen positions and key sets laid out for a 240x320 screen; the offsets are 0 there.
 */
public class Layout {
   public static int[] xOffsets = {0, 0, 0, 0};
   public static int[] yOffsets = {0, 0, 0, 0};
   public static int[] timeXs = {0, 30};
   public static int[] countOffsets = {0, 0, 0, 0};
   public static int[] spacing = {0, 0, 0, 32, 0, 0, 0, 0};
   public static int[] textOffsets = {0, 0, 0, 0, 0, 0};
   public static int[] labelOffset = {0, 0, 0, 0, 0, 0, 0};
   public static int[] iconOffsets = {30, 0, 12};
   public static int[] scoreOffset = {0, 12};
   public static int[] arrowOffset = {0, 0};
   public static int[] laneLayout = {70, 183, 50};
   // x of the three slots dimmed, their y, and the box size
   public static int[] dimBox = {2, 2 + 40, 2 + 80, 282, 38};
   /**
    * barPositions and iconPositions hold the same six points.
    */
   public static int[][] barPositions = {{40, 130}, {64, 130}, {100, 130}, {124, 130}, {160, 130}, {184, 130}};
   public static int[][] iconPositions = {{40, 130}, {64, 130}, {100, 130}, {124, 130}, {160, 130}, {184, 130}};
   public static int[][] scorePositions = {{110, 96}, {110, 122}, {110, 148}, {110, 174}};
   public static int[][] introScorePositions = {{110, 110}, {110, 140}, {110, 170}};
   /**
    * Ten slots in two rows of five, 48 px apart, with 50 px between the rows.
    */
   public static int[][] leftLayout = {{24, 180}, {72, 180}, {120, 180}, {168, 180}, {216, 180}, {24, 230}, {72, 230}, {120, 230}, {168, 230}, {216, 230}};
   /**
    * Six slots in two rows of three, 80 px apart, with 50 px between the rows.
    */
   public static int[][] rightLayout = {{40, 40}, {120, 40}, {200, 40}, {40, 90}, {120, 90}, {200, 90}};
   public static int barX = 70;
   public static int barY = 4;
   public static int baseline = 0;
   public static int hudOffset = 0;
   public static int bottomOffset = 30;
   public static int scoreBarY = 22;
   public static int slotSpacing = 40;
   // Other keys that act like the soft key beside each action; 0 is no key.
   public static int[] startKeys = {32, 0, 0, 0};
   /**
    * With GameMidlet's masks, 16384 is FIRE and 32 is digit 5, so confirm also answers to FIRE or
    * 5.
    */
   public static int[] confirmKeys = {16384, 32, 0, 0};
   public static int[] cancelKeys = {0, 0, 0, 0};
   public static int[] selectKeys = {0, 0, 0, 0};
   public static int[] backKeys = {16384, 32, 0, 0};
   public static int[] retryKeys = {0, 0, 0, 0};
   public static int[] quitKeys = {16384, 32, 0, 0};
   public static int[] continueKeys = {16384, 32, 0, 0};
   public static int[] skipKeys = {0, 0, 0, 0};
}
