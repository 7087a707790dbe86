/*
 * Loads the game's texts once into a table keyed by section * 1000 + index, and draws outlined
 * strings. It also keeps a single message box in static fields: showChoice or showText set the
 * message and labels and make it visible, paint draws it through Dialogs while it is visible, and
 * clear hides it.
 */
package com.pub;

import com.game.core.GameMidlet;
import com.game.screen.Dialogs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The game's texts, read from /text.txt (UTF-8, one "section,index=text" a line, "\n" for a line
 * break, "#" starts a comment), outlined text drawing, and the message box GameMidlet paints over
 * the screen while visible.
 */
public class TextDraw {
   public static boolean visible = false;
   public static int mode = 0;
   private static String message;
   private static String leftLabel;
   private static String rightLabel;
   private static Hashtable texts;

   public static void load() {
      if (texts != null) return;
      // texts is assigned before reading starts. A missing file or a bad line therefore keeps
      // whatever lines were already read, and load never runs again.
      texts = new Hashtable();
      try {
         InputStream in = TextDraw.class.getResourceAsStream("/text.txt");
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int n;
         while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
         in.close();
         String all = new String(out.toByteArray(), "UTF-8");
         int p = 0;
         while (p < all.length()) {
            int e = all.indexOf('\n', p);
            if (e < 0) e = all.length();
            // trim also drops the trailing carriage return of CRLF lines.
            String line = all.substring(p, e).trim();
            p = e + 1;
            int c = line.indexOf(',');
            int q = line.indexOf('=');
            // A line needs a section before the comma and an '=' after the comma; any other line
            // is skipped. A number that does not parse throws, and loading stops at that line.
            if (line.startsWith("#") || c < 1 || q < c) continue;
            StringBuffer sb = new StringBuffer();
            for (int i = q + 1; i < line.length(); i++) {
               char ch = line.charAt(i);
               // Only a backslash followed by n becomes a line break; any other backslash is kept
               // as it is.
               if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                  ch = '\n';
                  i++;
               }
               sb.append(ch);
            }
            // Indices from 0 to 999 keep keys apart: section 1 with index 1000 and section 2 with
            // index 0 both give 2000.
            texts.put(new Integer(Integer.parseInt(line.substring(0, c).trim()) * 1000
                  + Integer.parseInt(line.substring(c + 1, q).trim())), sb.toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** The text, or "" when there is none. */
   public static String getText(int section, int index) {
      load();
      Object s = texts.get(new Integer(section * 1000 + index));
      return s == null ? "" : (String) s;
   }

   /** The text on one line (line breaks become spaces), as the payment request names an item. */
   public static String format(int section, int index) {
      return getText(section, index).replace('\n', ' ');
   }

   /** Text with a 1-px outline in the outline colour. */
   public static void drawText(int color, int outline, Graphics g, String s, int x, int y, int anchor) {
      if (s == null) return;
      if (anchor == 0) anchor = Graphics.TOP | Graphics.LEFT;
      // The four offset copies form the outline, and the main colour is drawn last so it lies on
      // top.
      g.setColor(outline);
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x, y - 1, anchor);
      g.drawString(s, x, y + 1, anchor);
      drawText(color, g, s, x, y, anchor);
   }

   public static void drawText(int color, Graphics g, String s, int x, int y, int anchor) {
      if (s == null) return;
      g.setColor(color);
      g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }

   /** A message with two soft-key labels. */
   public static void showChoice(String msg, String left, String right) {
      message = msg;
      leftLabel = left;
      rightLabel = right;
      visible = true;
   }

   /** A message with no keys (e.g. while a payment is processed). */
   public static void showText(String msg) {
      showChoice(msg, null, null);
   }

   public static void clear() {
      message = leftLabel = rightLabel = null;
      visible = false;
   }

   /** The message box; mode 2 (the purchase dialogs) centres it, others sit low on the screen. */
   public static void paint(Graphics g) {
      if (!visible || message == null) return;
      int w = GameMidlet.screenWidth;
      int h = GameMidlet.screenHeight;
      // The clip is reset to the whole screen so a clip left by earlier drawing cannot cut the
      // box.
      g.setClip(0, 0, w, h);
      // On a 320-px-high screen the 120-px box starts at y = 100 in mode 2 and at y = 170
      // otherwise.
      Dialogs.drawDialog(message, 10, mode == 2 ? h / 2 - 60 : h - 150, w - 20, 120, 0, g, 0xFFFFFF, 0x7D3E18);
      Dialogs.softKeys(g, leftLabel, rightLabel);
   }
}
