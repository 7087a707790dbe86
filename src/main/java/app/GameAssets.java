/*
 * Loads images lazily into per-id caches and builds the shared sprites and Gun wrappers the game
 * draws with. getImage, icon and the fish strips each fill their own array on first use. init must
 * run before anything reads the static sprites, since it builds them all. The screen group methods
 * only ever drop caches, so the next getImage reloads the file, while sprites already built keep
 * their images.
 */
package app;

import com.pub.Font;
import com.pub.Gun;
import com.pub.Sprite;

import javax.microedition.lcdui.Image;

/**
 * Images and sprite sheets. getImage(n) reads /img/n.png once and caches it; icon(n) reads
 * /icon/n.png; fish kind k is /fish/k.png. Sheets hold their frames in one row.
 */
public class GameAssets {
   /** Image ids of the tool slots: freeze, hint, bonus. */
   public static final int[] slotImageIds = {22, 23, 24};
   /** Icon ids of the mode banners, by mode - 1. */
   public static final int[] bonusIcons = {2, 3, 4, 5};
   /** Image ids of the soft key labels: next, shop, bonus, retry, chapter end. */
   public static final int[] iconIds = {15, 16, 17, 18, 19};
   /** Marquee strip tile (Marquee reads tileSet.getTile(0)). */
   public static final GameAssets tileSet = new GameAssets();
   public static Image viewport;
   public static Font messageFont;
   public static Gun hud, particles, beamEffect, titleLogo, titleMenu;
   public static Gun[] props, menuSprites;
   public static Sprite gunImage, gaugeAnimation, scoreFrame, mascotSheet, coinSheet;
   public static Sprite[] sparkFrames;
   private static final int[][] TWO = {{0, 1}, {2, 3}};
   /**
    * Ids index these arrays directly, so image ids must stay below 95, for getFrame too.
    */
   private static Image[] images = new Image[95];
   private static Image[] faded = new Image[95];
   /**
    * The array is created with six slots (ids 0..5) on the first icon() call and dropped by
    * release, so icons load again after a prompt.
    */
   private static Image[] icons;
   private static Image[] fish = new Image[28];

   public static Image getImage(int id) {
      if (images[id] == null) {
         images[id] = load("/img/" + id);
      }
      return images[id];
   }

   public static Image icon(int id) {
      if (icons == null) {
         icons = new Image[6];
      }
      if (icons[id] == null) {
         icons[id] = load("/icon/" + id);
      }
      return icons[id];
   }

   /** Image id with every visible pixel set to alpha (cached by id). */
   public static Image getFrame(int id, int alpha) {
      // The cache is keyed on id alone, so the alpha of the first call for an id is the one kept.
      if (faded[id] == null) {
         Image im = getImage(id);
         int w = im.getWidth(), h = im.getHeight();
         int[] px = new int[w * h];
         im.getRGB(px, 0, w, 0, 0, w, h);
         for (int i = 0; i < px.length; i++) {
            // Fully transparent pixels stay as they are; the others keep their colour and get only
            // the new alpha byte.
            if (px[i] >>> 24 != 0) {
               px[i] = px[i] & 0xffffff | alpha << 24;
            }
         }
         faded[id] = Image.createRGBImage(px, w, h, true);
      }
      return faded[id];
   }

   public Image getTile(int i) {
      return getImage(40 + i);
   }

   private static Image load(String name) {
      try {
         return Image.createImage(name + ".png");
      } catch (Exception e) {
         // Any failure, a missing file included, gives a blank 8 x 8 image instead of an
         // exception.
         return Image.createImage(8, 8);
      }
   }

   private static Sprite sheet(int id, int frames, int[][] seq) {
      Image im = getImage(id);
      // Frame width is the image width divided by the frame count, so a 240 px strip of 4 frames
      // gives 60 px frames.
      return new Sprite(im, im.getWidth() / frames, im.getHeight(), seq);
   }

   /**
    * A new fish of kind id % 14: ids 0..13 face left, 14..27 the same fish facing right. Six
    * frames: sequence 0 swims (0-3), sequence 1 is the capture (4, 5).
    */
   public static Gun gun(int id) {
      int[][] seq = {{0, 1, 2, 3}, {4, 5, 4, 5}};
      if (fish[id] == null) {
         // Both facings of a kind load the same file; the id only decides whether it gets
         // mirrored.
         Image im = load("/fish/" + id % 14);
         // The mirrored strip also reverses the frame order.
         fish[id] = id < 14 ? im : Image.createImage(im, 0, 0, im.getWidth(), im.getHeight(), 2);
      }
      // Mirroring turns frame f into frame 5 - f, so the sequences are remapped the same way:
      // swimming becomes 5, 4, 3, 2 and the capture 1, 0, 1, 0.
      if (id >= 14) {
         for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
               seq[i][j] = 5 - seq[i][j];
            }
         }
      }
      Image im = fish[id];
      // Each call makes a new Sprite and Gun over the shared cached strip, so every fish animates
      // on its own.
      return new Gun(new Sprite(im, im.getWidth() / 6, im.getHeight(), seq));
   }

   public static Gun createHookSprite() {
      return new Gun(sheet(84, 8, null));
   }

   public static Gun createBannerSprite() {
      return new Gun(sheet(85, 4, null));
   }

   public static void init() {
      viewport = getImage(39);
      messageFont = new Font(viewport);
      hud = new Gun(sheet(75, 4, null));
      particles = new Gun(sheet(76, 4, null));
      beamEffect = new Gun(sheet(77, 4, null));
      props = new Gun[] {new Gun(sheet(80, 4, null)), new Gun(sheet(81, 4, null))};
      menuSprites = new Gun[] {new Gun(sheet(82, 2, null)), new Gun(sheet(83, 2, null))};
      gunImage = sheet(86, 4, TWO);
      gaugeAnimation = sheet(87, 4, TWO);
      // These are four separate sheets over image 88, so each spark animates independently.
      sparkFrames = new Sprite[4];
      for (int i = 0; i < 4; i++) {
         sparkFrames[i] = sheet(88, 3, null);
      }
      scoreFrame = sheet(92, 4, null);
      mascotSheet = sheet(93, 4, TWO);
      coinSheet = sheet(94, 8, new int[][] {{0, 1, 2, 3}, {4, 5, 6, 7}});
      setLoaded(true);
   }

   /** Drops the prompt icons (GameScreen calls this every frame once its prompt is over). */
   public static void release() {
      icons = null;
   }

   /** Makes (or drops) the bonus round title sprites. */
   public static void setLoaded(boolean loaded) {
      titleLogo = loaded ? new Gun(sheet(78, 2, null)) : null;
      titleMenu = loaded ? new Gun(sheet(79, 2, null)) : null;
   }

   // The game ships no sounds: GameScreen.soundEnabled and MenuScreen.musicOn keep the switches.
   public static void setSoundEnabled(boolean on) {
   }

   public static void setMusicEnabled(boolean on) {
   }

   // Screen groups: images load on first use, so entering does nothing and leaving drops the
   // cached ones (sprites keep what they hold).
   private static void group(boolean load) {
      if (!load) {
         // These are fresh arrays, not cleared ones; sprites built earlier still hold their
         // images.
         images = new Image[95];
         faded = new Image[95];
      }
   }

   public static void screen1Assets(boolean load) {
      group(load);
   }

   public static void screen4Assets(boolean load) {
      group(load);
   }

   public static void screen5Assets(boolean load) {
      group(load);
   }

   public static void screen7Assets(boolean load) {
      group(load);
   }

   public static void screen10Assets(boolean load) {
      group(load);
   }

   public static void screen12Assets(boolean load) {
      group(load);
   }

   public static void screen13Assets(boolean load) {
      group(load);
   }

   public static void screen14Assets(boolean load) {
      group(load);
   }

   public static void screen15Assets(boolean load) {
      group(load);
   }

   public static void sceneAssets(boolean load) {
      group(load);
   }

   /** The fish strips. */
   public static void sceneExtraAssets(boolean load) {
      if (!load) {
         // Fish strips survive the other groups and are dropped only here.
         fish = new Image[28];
      }
   }

   public static void endingAssets(boolean load) {
      setLoaded(load);
   }
}
