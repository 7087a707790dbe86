/*
 * Runs one play session's scene. Each update() advances the session clock, runs the config's tick,
 * updates every layered collection, cools the progress bars in modes other than 0 past camera
 * stage 6, and then sends input either to the last pushed Screen or to the camera controls.
 * render() paints the background and props, then sprites and overlays clipped to the view
 * rectangle, then camera, buttons, widgets, toasts, effects, bars and notices, and finally the
 * pushed screens. The config's mode picks the subclass in createScene, the camera stages in
 * cannonStages and the counter rules in updateTimer. Paused time is summed and subtracted, so
 * elapsed seconds skip pauses.
 */
package app.scene;

import app.Actor;
import app.Background;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.Groups;
import app.LaneImages;
import app.Pickup;
import app.SceneCamera;
import game.effects.AchievementToast;
import game.effects.BonusBanner;
import game.effects.CatchEffect;
import game.effects.Renderable;
import app.screen.MenuScreen;
import app.screen.ResultScreen;
import app.screen.Screen;

import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.game.screen.Dialogs;
import com.game.screen.SceneDispatcher;
import com.pub.ImageDraw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
   public GameApp config;
   /**
    * originX, originY, viewWidth and viewHeight form the clip rectangle for sprites and overlays
    * and the bounds used by spawnRow; offsetX and offsetY only shift the background props.
    */
   public int originX;
   public int originY;
   public int viewWidth;
   public int viewHeight;
   public int offsetX;
   public int offsetY;
   /**
    * Set when the menu key opens a MenuScreen; once true, coolBars returns at once, so the bars
    * stop changing.
    */
   public boolean finished = false;
   public static boolean soundEnabled = true;
   /**
    * Static, so it is shared by every scene: render sets it while counter is inside its draw
    * window, and updateTimer clears it whenever counter wraps to 0.
    */
   public static boolean flashing = false;
   /**
    * Lets checkStart call reset at most once per scene.
    */
   private boolean started = false;
   private boolean drawVignette = false;
   /**
    * Indexed by Dialogs.backgroundIndex % 3, the same index that picks the row of slotPositions,
    * so the image and the prop layout always match.
    */
   private int[] backgroundIds = new int[]{51, 52, 53};
   /**
    * Three layouts of four points measured from the screen centre: points 0 and 1 place props[0]
    * and points 2 and 3 place props[1].
    */
   private int[][][] slotPositions = new int[][][]
   {
      {
         {GameMidlet.screenWidth / 2 + 29, GameMidlet.screenHeight / 2 + 32}, {GameMidlet.screenWidth / 2 - 77, GameMidlet.screenHeight / 2 - 77}, {GameMidlet.screenWidth / 2 - 77, GameMidlet.screenHeight / 2 + 32}, {GameMidlet.screenWidth / 2 + 29, GameMidlet.screenHeight / 2 - 151}
      },
      {
         {GameMidlet.screenWidth / 2 + 77, GameMidlet.screenHeight / 2 + 3}, {GameMidlet.screenWidth / 2 - 20, GameMidlet.screenHeight / 2 - 109}, {GameMidlet.screenWidth / 2 - 107, GameMidlet.screenHeight / 2 - 87}, {GameMidlet.screenWidth / 2 - 107, GameMidlet.screenHeight / 2 - 87}
      },
      {
         {GameMidlet.screenWidth / 2 - 69, GameMidlet.screenHeight / 2 - 97}, {GameMidlet.screenWidth / 2 + 27, GameMidlet.screenHeight / 2 + 54}, {GameMidlet.screenWidth / 2 - 102, GameMidlet.screenHeight / 2 - 35}, {GameMidlet.screenWidth / 2 + 92, GameMidlet.screenHeight / 2 - 55}
      }
   };
   public boolean fadeIn = false;
   public boolean fadeOut = false;
   public boolean dirty = false;
   public boolean wasHit = false;
   public boolean hasMoved = false;
   public long startTime;
   /**
    * One timestamp per progress bar, matching the six entries of barProgress; coolBars measures
    * decay time from it.
    */
   public long[] lastTick;
   public long startMillis = -1L;
   /**
    * Whole seconds since startMillis, less pausedTotal.
    */
   public int elapsed = 0;
   public int timeLeft = 0;
   /**
    * The value whose change steps counter; in mode 0 it holds elapsed instead of timeLeft.
    */
   public int lastTimeLeft = 0;
   /**
    * Steps once per changed second in updateTimer; render calls drawExtras while it is from 46 to
    * 74.
    */
   public int counter = 0;
   /**
    * drawPrompt draws while frames is 0 to 40, so 41 frames, then calls GameAssets.release on
    * every later call.
    */
   public byte limit = 40;
   public boolean showLeftNotice = false;
   public boolean showRightNotice = false;
   /**
    * Shared by both notices, so both count down from the same moment.
    */
   public long noticeStart;
   public SceneCamera camera;
   public Background hud;
   public Vector overlays = new Vector();
   public Vector sprites = new Vector();
   public Vector widgets = new Vector();
   public Vector buttons = new Vector();
   private Vector effects = new Vector();
   public Vector screens = new Vector();
   /**
    * Fill width in pixels of each bar, indexed by camera stage minus 7, so stages 7 to 12 map to
    * indexes 0 to 5.
    */
   public int[] barProgress = new int[]{0, 0, 0, 0, 0, 0};
   /**
    * Marks a full bar that is draining by 10 pixels per update.
    */
   public boolean[] barDone = new boolean[]{false, false, false, false, false, false};
   private int frameCount = 0;
   private int spawnTimer = -10;
   /**
    * Local pause flag; it is separate from isPaused(), which subclasses may override.
    */
   private boolean paused = false;
   private long pauseStart;
   private long pausedTotal;
   private int accumulator = 0;
   private byte frames;
   private static int[] defaultLevels = new int[]{0, 1, 2, 3, 4, 5};
   /**
    * Public static and returned as is by cannonStages, so the camera receives this same array.
    */
   public static int[] bonusLevels = new int[]{7, 8};

   public GameScreen(GameApp config) {
      // startTime seeds every lastTick entry, so no bar can decay before time passes.
      this.startTime = System.currentTimeMillis();
      this.lastTick = new long[] {this.startTime, this.startTime, this.startTime, this.startTime, this.startTime, this.startTime};
      // timeLeft and lastTimeLeft start equal, so the first counter step waits for the first real
      // change of a second.
      this.timeLeft = config.timeLimit;
      this.startMillis = System.currentTimeMillis();
      this.lastTimeLeft = config.timeLimit;
      this.originX = 0;
      this.originY = 0;
      this.viewWidth = GameMidlet.screenWidth;
      // Two times originY is taken off, so the view stays centred vertically; with originY at 0 it
      // is the full screen height.
      this.viewHeight = GameMidlet.screenHeight - this.originY * 2;
      this.offsetX = 0;
      this.offsetY = 0;
      // config must be set before the next line, because cannonStages reads config.mode through
      // isTimed and isActiveMode.
      this.config = config;
      // cannonStages calls overridable predicates, so a subclass's override runs here before that
      // subclass's own field initializers.
      this.camera = new SceneCamera(true, this.cannonStages());
      this.hud = new Background(config);
   }

   /**
    * Paint order is the layer order: whatever is drawn later covers what came before.
    */
   public void render(Graphics g) {
      this.renderBackground(g);
      g.setClip(this.originX, this.originY, this.viewWidth, this.viewHeight);

      int i;
      // Iterates backwards, so element 0 of each collection is painted last.
      for(i = this.sprites.size() - 1; i >= 0; --i) {
         ((Fish)this.sprites.elementAt(i)).render(g);
      }

      for(i = this.overlays.size() - 1; i >= 0; --i) {
         ((Actor)this.overlays.elementAt(i)).render(g);
      }

      // Restores the full-screen clip so the HUD layers are not cut to the view rectangle.
      g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      this.camera.render(g);
      this.renderOverlayLayer(g);

      for(i = this.buttons.size() - 1; i >= 0; --i) {
         ((game.effects.Actor)this.buttons.elementAt(i)).render(g);
      }

      this.renderHint(g);

      for(i = 0; i < this.widgets.size(); ++i) {
         ((Renderable)this.widgets.elementAt(i)).render(g);
      }

      AchievementToast.renderAll(g);
      // The prompt appears only in modes 1 to 4.
      if(this.isActiveMode()) {
         this.drawPrompt(g);
      }

      for(i = this.effects.size() - 1; i >= 0; --i) {
         ((game.effects.Actor)this.effects.elementAt(i)).render(g);
      }

      // Stage must exceed 6, because drawProgressBar indexes barProgress with stage minus 7.
      if(this.isActiveMode() && this.camera.stage() > 6) {
         this.drawProgressBar(g);
      }

      this.drawNotices(g);
      // Anchor 40 is BOTTOM|RIGHT, so the image sits in the bottom-right corner of the screen.
      g.drawImage(GameAssets.getImage(10), GameMidlet.screenWidth, GameMidlet.screenHeight, 40);
      // Sets the static flashing flag on each frame inside the window; only updateTimer clears it
      // again.
      if(this.counter > 45 && this.counter < 75) {
         flashing = true;
         this.drawExtras(g);
      }

      // Screens are painted from the last added to the first.
      for(i = this.screens.size() - 1; i >= 0; --i) {
         ((Screen)this.screens.elementAt(i)).paint(g);
      }

   }

   public void update() {
      // The timer runs first, so timeLeft is current before config.tick and the collections read
      // it.
      this.updateTimer();
      this.checkStart();
      this.config.tick();
      AchievementToast.updateAll();

      int i;
      // Each loop runs backwards, so an element that removes itself during its own update does not
      // cause the next one to be skipped.
      for(i = this.sprites.size() - 1; i >= 0; --i) {
         ((Fish)this.sprites.elementAt(i)).update();
      }

      for(i = this.overlays.size() - 1; i >= 0; --i) {
         ((Actor)this.overlays.elementAt(i)).update();
      }

      for(i = this.widgets.size() - 1; i >= 0; --i) {
         ((Renderable)this.widgets.elementAt(i)).update();
      }

      for(i = this.buttons.size() - 1; i >= 0; --i) {
         ((game.effects.Actor)this.buttons.elementAt(i)).update();
      }

      for(i = this.effects.size() - 1; i >= 0; --i) {
         ((game.effects.Actor)this.effects.elementAt(i)).update();
      }

      for(i = this.screens.size() - 1; i >= 0; --i) {
         ((Screen)this.screens.elementAt(i)).update();
      }

      // Uses mode != 0 rather than isActiveMode, so bars also cool in modes outside 1 to 4.
      if(this.config.mode != 0 && this.camera.stage() > 6) {
         this.coolBars();
      }

      // Input is handled last, after every element has been updated for this frame.
      this.updateTop();
   }

   public void checkStart() {
      // The base isPaused always returns false, so this fires only in subclasses that override it,
      // and only once.
      if(this.isPaused() && !this.started) {
         this.started = true;
         this.reset();
      }

   }

   public void updateTop() {
      // Only the last pushed screen gets input; while any screen is pushed, the camera keys are
      // ignored.
      Screen top = this.currentScreen();
      if(top != null) {
         top.processInput();
      } else {
         this.handleInput();
      }

   }

   public void handleInput() {
      // An else-if chain, so at most one action runs per frame: movement checks held keys, while
      // the other actions check presses.
      if(GameMidlet.isKeyDown(4112)) {
         this.camera.moveLeft();
      } else if(GameMidlet.isKeyDown(8256)) {
         this.camera.moveRight();
      } else if(GameMidlet.isKeyPressed(16416)) {
         this.camera.fire();
      } else if(GameMidlet.isKeyPressed(2)) {
         this.camera.powerUp();
         SceneCamera.leftHeld = true;
      } else if(GameMidlet.isKeyPressed(8)) {
         this.camera.powerDown();
         SceneCamera.rightHeld = true;
      } else if(GameMidlet.isKeyPressed(65536)) {
         soundEnabled = true;
         MenuScreen.musicOn = true;
         // Pauses the active scene, which need not be this one, resets counter and clears flashing
         // before switching screens.
         SceneDispatcher.activeScene.setPaused(true);
         this.setCounter(0);
         flashing = false;
         GameMidlet.setScreen((byte)14, (byte)0);
      } else if(GameMidlet.isKeyPressed(32768)) {
         // Pushing the menu takes input away from handleInput on the next frame, through
         // updateTop.
         this.pushScreen(new MenuScreen());
         this.setPaused(true);
         this.finished = true;
      }

   }

   public void renderBackground(Graphics g) {
      g.setColor(0);
      // The black fill covers any area that the background image leaves empty.
      g.fillRect(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
      g.drawImage(GameAssets.getImage(this.backgroundIds[Dialogs.backgroundIndex % 3]), 0, 0, 0);
      this.renderSprites(g);
      if(this.drawVignette) {
         // Draws a half-transparent black layer (alpha 128) over the background and props when the
         // vignette flag is on.
         ImageDraw.fillTranslucent(g, 0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0, 128);
      }

   }

   private void renderSprites(Graphics g) {
      // Each of the two prop sprites is drawn at two points and updated after each draw, so each
      // one advances two animation steps per frame.
      int[][] positions = this.slotPositions[Dialogs.backgroundIndex % 3];
      GameAssets.props[0].setPosition(positions[0][0] + this.offsetX, positions[0][1] + this.offsetY);
      GameAssets.props[0].render(g);
      GameAssets.props[0].update();
      GameAssets.props[0].setPosition(positions[1][0] + this.offsetX, positions[1][1] + this.offsetY);
      GameAssets.props[0].render(g);
      GameAssets.props[0].update();
      GameAssets.props[1].setPosition(positions[2][0] + this.offsetX, positions[2][1] + this.offsetY);
      GameAssets.props[1].render(g);
      GameAssets.props[1].update();
      GameAssets.props[1].setPosition(positions[3][0] + this.offsetX, positions[3][1] + this.offsetY);
      GameAssets.props[1].render(g);
      GameAssets.props[1].update();
   }

   public void renderHint(Graphics g) {
      // Anchor 17 is TOP|HCENTER; the top is set to the screen height minus the image height, so
      // the image rests on the bottom edge, centred on x = 7.
      g.drawImage(GameAssets.getImage(28), 7, GameMidlet.screenHeight - GameAssets.getImage(28).getHeight(), 17);
   }

   public void dismissSprites() {
      for(int i = 0; i < this.sprites.size(); ++i) {
         Fish sprite = (Fish)this.sprites.elementAt(i);
         // Sprites that are already fleeing are skipped, so leave() is not triggered again on
         // them.
         if(!sprite.fleeing) {
            sprite.leave();
         }
      }

   }

   /**
    * Empty hook, called by render between the camera and the buttons.
    */
   public void renderOverlayLayer(Graphics g) {
   }

   public void setCamera(SceneCamera cam) {
   }

   public void onOverlayChanged(Actor changed) {
   }

   /**
    * Copies the source's isLeft flag to every fish in the group, then runs the per-fish handling
    * on each; the crowd check runs once on the whole group, and only when the source is marked
    * left.
    */
   public void updateGroup(Vector group, Actor source) {
      for(int i = 0; i < group.size(); ++i) {
         Fish target = (Fish)group.elementAt(i);
         target.isLeft = source.isLeft;
         this.onSpriteState(target, source);
      }

      if(source.isLeft) {
         AchievementToast.checkCrowd(group);
      }

   }

   public void onSpriteState(Fish target, Actor source) {
      // Kinds 11 to 13 inclusive get a CatchEffect widget; spawnRow creates kind 11.
      if(target.kind >= 11 && target.kind <= 13) {
         this.addWidget(new CatchEffect(target));
      }

      // catchCount rises once for each target marked left, and each rise is followed by the four
      // achievement checks.
      if(target.isLeft) {
         ++GameState.catchCount;
         AchievementToast.checkCatchTen();
         AchievementToast.checkRich();
         AchievementToast.checkEarnings();
         AchievementToast.checkMoney();
      }

   }

   public void onPickup(Pickup pickup) {
   }

   public boolean isMultiplayer() {
      return this instanceof BattleScreen;
   }

   public void onEnter() {
   }

   public void addWidget(Renderable widget) {
      // Null is ignored here and in the other add and remove methods that test for it; Vector
      // allows duplicates, and removeElement removes only the first match.
      if(widget == null) {
         return;
      }

      this.widgets.addElement(widget);
   }

   public void removeWidget(Renderable widget) {
      if(widget == null) {
         return;
      }

      this.widgets.removeElement(widget);
   }

   public void addButton(game.effects.Actor button) {
      if(button == null) {
         return;
      }

      this.buttons.addElement(button);
   }

   public void removeButton(game.effects.Actor button) {
      if(button == null) {
         return;
      }

      this.buttons.removeElement(button);
   }

   public void addToGroup(Actor item, Vector group) {
      Groups.add(group, item);
      // start() is called after the item has been added to the group.
      item.start();
   }

   public void removeFromGroup(Actor item, Vector group) {
      Groups.remove(group, item);
   }

   public void pushScreen(Screen screen) {
      if(screen == null) {
         return;
      }

      this.screens.addElement(screen);
   }

   public void popScreen(Screen screen) {
      if(screen == null) {
         return;
      }

      this.screens.removeElement(screen);
   }

   /**
    * screens works as a stack whose top is its last element; with an empty stack this returns
    * null, and updateTop then falls back to handleInput.
    */
   public Screen currentScreen() {
      int count = this.screens.size();
      if(count <= 0) {
         return null;
      }

      return (Screen)this.screens.elementAt(count - 1);
   }

   public void openMenu() {
      this.pushScreen(new MenuScreen());
   }

   public void showDialog(int a, int b, int c) {
      (new ResultScreen(a, b, c)).enter();
   }

   public void addOverlay(Actor overlay) {
      if(overlay == null) {
         return;
      }

      this.overlays.addElement(overlay);
   }

   public void removeOverlay(Actor overlay) {
      this.overlays.removeElement(overlay);
   }

   public void addSprite(Fish sprite) {
      if(sprite == null) {
         return;
      }


      // Once 50 sprites exist, later additions are dropped without notice.
      if(this.sprites.size() < 50) {
         this.sprites.addElement(sprite);
      }
   }

   public void removeSprite(Fish sprite) {
      if(sprite == null) {
         return;
      }

      this.sprites.removeElement(sprite);
   }

   public void removeEffect(game.effects.Actor effect) {
      if(effect == null) {
         return;
      }

      this.effects.removeElement(effect);
   }

   public boolean hasEffects() {
      return !this.effects.isEmpty();
   }

   /**
    * Empties every layer, including the screen stack, so the next updateTop goes to handleInput.
    */
   public void clearAll() {
      this.sprites.removeAllElements();
      this.overlays.removeAllElements();
      this.widgets.removeAllElements();
      this.buttons.removeAllElements();
      this.effects.removeAllElements();
      this.screens.removeAllElements();
   }

   public static GameScreen createScene(GameApp config) {
      GameScreen scene = null;
      // Mode 5, which isEnding tests for, and any unknown mode fall to the default
      // DailyRewardScreen.
      switch(config.mode) {
      case 0:
         scene = new DailyRewardScreen(config);
         break;
      case 1:
         scene = new TutorialScreen(config);
         break;
      case 2:
         scene = new CounterScreen(config);
         break;
      case 3:
         scene = new LevelScreen(config);
         break;
      case 4:
         scene = new BattleScreen(config);
         break;
      default:
         scene = new DailyRewardScreen(config);
      }

      return scene;
   }

   public boolean isTimed() {
      return this.config.mode == 0;
   }

   /**
    * Modes 1 to 4; mode 0 is the timed mode.
    */
   public boolean isActiveMode() {
      return this.config.mode == 3 || this.config.mode == 4 || this.config.mode == 2 || this.config.mode == 1;
   }

   public boolean isLocked() {
      return false;
   }

   public boolean isBonus() {
      return false;
   }

   public boolean isSpecial() {
      return this.isBonus() || this.isLocked();
   }

   public boolean isEnding() {
      return this.config.mode == 5;
   }

   public boolean isPaused() {
      return false;
   }

   /**
    * Puts every sprite in state 0 and drops all pushed screens.
    */
   public void reset() {
      GameAssets.setSoundEnabled(true);
      AchievementToast.checkSailor();

      for(int i = 0; i < this.sprites.size(); ++i) {
         ((Fish)this.sprites.elementAt(i)).setState(0);
      }

      this.screens.removeAllElements();
   }

   private int[] cannonStages() {
      // With the base predicates, mode 0 gets defaultLevels and modes 1 to 4 call
      // GameState.prepare and get bonusLevels {7, 8}; the locked and bonus branches apply only
      // when a subclass overrides those predicates.
      if(this.isTimed()) {
         return defaultLevels;
      } else if(this.isActiveMode() && !this.isSpecial()) {
         GameState.prepare();
         return bonusLevels;
      } else if(this.isLocked()) {
         return new int[]{7, 9};
      } else {
         return this.isBonus()?new int[]{7, 8}:defaultLevels;
      }
   }

   private void drawProgressBar(Graphics g) {
      // (screenWidth - 240) / 2 centres a 240-pixel layout; for example, a 320-wide screen gives a
      // 40-pixel margin.
      g.drawImage(GameAssets.getImage(68), Layout.xOffsets[0] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 20 + Layout.yOffsets[0], 0);
      // The clip width equals the current progress, so image 67 is revealed only up to the filled
      // pixels.
      g.setClip(Layout.xOffsets[1] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 13 - 6, this.barProgress[this.camera.stage() - 7], GameAssets.getImage(67).getWidth());
      g.drawImage(GameAssets.getImage(67), Layout.xOffsets[1] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 13 + Layout.yOffsets[1], 0);
      // The marker is drawn 4 pixels left of the fill edge.
      g.drawImage(GameAssets.getImage(69), Layout.xOffsets[1] + (GameMidlet.screenWidth - 240) / 2 + this.barProgress[this.camera.stage() - 7] - 4, GameMidlet.screenHeight - 13 + Layout.yOffsets[1], 0);
      // When the fill reaches image 67's width, a blink starts: frameCount advances only while the
      // bar is full, and images 70 and 73 show for 5 frames, then 71 for 5, over a 10-frame cycle.
      if(this.barProgress[this.camera.stage() - 7] >= GameAssets.getImage(67).getWidth()) {
         g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
         ++this.frameCount;
         if(this.frameCount % 10 < 5) {
            g.drawImage(GameAssets.getImage(70), Layout.xOffsets[2] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 21 + Layout.yOffsets[2], 0);
            g.drawImage(GameAssets.getImage(73), Layout.xOffsets[2] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 20 + Layout.yOffsets[3], 0);
         } else if(this.frameCount % 10 >= 5) {
            g.drawImage(GameAssets.getImage(71), Layout.xOffsets[2] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 21 + Layout.yOffsets[2], 0);
         }

         g.drawImage(GameAssets.getImage(72), Layout.xOffsets[3] + (GameMidlet.screenWidth - 240) / 2, GameMidlet.screenHeight - 20 + Layout.yOffsets[3], 0);
      }

      // Resets the clip, so later layers are drawn over the full screen.
      g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
   }

   private void coolBars() {
      if(this.finished) {
         return;
      }

      int width = GameAssets.getImage(67).getWidth();

      for(int i = 0; i < this.barProgress.length; ++i) {
         // A partly filled bar loses one pixel when width * rate / 100 * delta / interval reaches
         // 1; for example, width 100, rate 50, delta 40 and interval 20 give 50 * 40 / 20 = 100,
         // so one pixel goes however large the result is.
         if(this.barProgress[i] > 0 && this.barProgress[i] < width) {
            int delta = (int)(System.currentTimeMillis() - this.lastTick[i]);
            if(width * Groups.rates[i] / 100 * delta / Groups.intervals[i] >= 1) {
               --this.barProgress[i];
               this.lastTick[i] = System.currentTimeMillis();
            }
         } else if(this.barProgress[i] >= width && (int)(System.currentTimeMillis() - this.lastTick[i]) > Groups.holdMillis) {
            this.barDone[i] = true;
         }

         if(this.barDone[i]) {
            // A done bar drains by 10 pixels per update, so a 100-pixel bar empties in 10 updates;
            // it is then clamped to 0 and unmarked.
            this.barProgress[i] -= 10;
            if(this.barProgress[i] <= 0) {
               this.barProgress[i] = 0;
               this.barDone[i] = false;
            }
         }
      }

   }

   public void setPaused(boolean paused) {
      // Repeating the current state does nothing, so pauseStart is not overwritten and no time is
      // counted twice.
      if(this.paused == paused) {
         return;
      }

      this.paused = paused;
      if(this.paused) {
         this.pauseStart = System.currentTimeMillis();
      } else {
         // For example, pausing at 10,000 ms and resuming at 13,500 ms adds 3,500 to pausedTotal.
         this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
      }

   }

   public void updateTimer() {
      // While paused, nothing changes; after resuming, the subtracted pausedTotal keeps elapsed
      // from jumping.
      if(!this.paused && !this.isPaused()) {
         int last = this.elapsed;
         this.elapsed = (int)((System.currentTimeMillis() - this.startMillis - this.pausedTotal) / 1000L);
         // Adds only the seconds gained since the last call to the global play time.
         GameState.playSeconds += this.elapsed - last;
         this.timeLeft = this.config.timeLimit - this.elapsed;
         // Clamped at 0, so isTimeUp stays true once time has run out.
         if(this.timeLeft < 0) {
            this.timeLeft = 0;
         }

         if(this.config.mode == 1 || this.config.mode == 3 || this.config.mode == 2) {
            if(this.lastTimeLeft != this.timeLeft) {
               this.lastTimeLeft = this.timeLeft;
               // In modes 1 to 3, counter rises once per changed second and resets on the change
               // after it reaches 65, so it covers 0 to 65 and flashes from 46 to 65.
               if(this.counter > 64) {
                  this.counter = 0;
                  flashing = false;
               } else {
                  ++this.counter;
               }
            }
         } else if(this.config.mode == 4) {
            if(this.lastTimeLeft != this.timeLeft) {
               this.lastTimeLeft = this.timeLeft;
               // In mode 4 and mode 0, counter only advances once something such as setCounter has
               // pushed it above 39; it then runs to 70 and wraps to 0.
               if(this.counter > 69) {
                  this.counter = 0;
                  flashing = false;
               } else if(this.counter > 39) {
                  ++this.counter;
               }
            }
         } else if(this.config.mode == 0 && this.lastTimeLeft != this.elapsed) {
            this.lastTimeLeft = this.elapsed;
            if(this.counter > 69) {
               this.counter = 0;
               flashing = false;
            } else if(this.counter > 39) {
               ++this.counter;
            }
         }

      }
   }

   public boolean isTimeUp() {
      return this.timeLeft <= 0;
   }

   public void drawTimeBox(Graphics g, int x, int y, int num) {
      // Draws only the top third of image 11, then the remaining seconds using image 12 as the
      // digit source.
      ImageDraw.drawRegion(g, GameAssets.getImage(11), x + Layout.timeXs[0], y, 0, 0, GameAssets.getImage(11).getWidth(), GameAssets.getImage(11).getHeight() / 3, num);
      ImageDraw.drawNumber(g, GameAssets.getImage(12), this.timeLeft, x + Layout.timeXs[1], y + 3, 0, num);
   }

   public void drawSlot(Graphics g, int n) {
      g.drawImage(GameAssets.getImage(GameAssets.slotImageIds[n]), 2 + n * Layout.slotSpacing, GameMidlet.screenHeight - GameAssets.getImage(GameAssets.slotImageIds[n]).getHeight() - GameAssets.getImage(25).getHeight() - 2, 0);
      g.drawImage(GameAssets.getImage(26), 10 + n * Layout.slotSpacing, GameMidlet.screenHeight - GameAssets.getImage(25).getHeight(), 0);
      // Slot 1 shows hints and slot 2 bonuses; slot 0 and any other index show freezes.
      int num = GameState.freezes;
      if(n == 1) {
         num = GameState.hints;
      } else if(n == 2) {
         num = GameState.bonuses;
      }

      ImageDraw.drawNumber(g, GameAssets.getImage(25), num, 18 + n * Layout.slotSpacing, GameMidlet.screenHeight - GameAssets.getImage(25).getHeight() - 1, 0, 0);
   }

   public void drawExtras(Graphics g) {
   }

   public void setCounter(int c) {
      this.counter = c;
   }

   public void drawPrompt(Graphics g) {
      // frames is a byte, but it stops rising at 41, so it cannot overflow.
      if(this.frames > this.limit) {
         GameAssets.release();
      } else {
         if(!this.isLocked() && !this.isBonus()) {
            // Anchors 10 (VCENTER|RIGHT) and 6 (VCENTER|LEFT) place the two frames on either side
            // of the centred icon, with a 4-pixel gap on each side.
            int xOffset = GameAssets.icon(1).getWidth() / 2 + 4;
            this.drawFrame(g, GameAssets.icon(0), this.config.leftFrame(), this.originX + this.viewWidth / 2 - xOffset, 60, 10);
            g.drawImage(GameAssets.icon(1), this.originX + this.viewWidth / 2, 60, 3);
            this.drawFrame(g, GameAssets.icon(0), this.config.rightFrame(), this.originX + this.viewWidth / 2 + xOffset, 60, 6);
         }

         // Only reached through render's isActiveMode check, so mode - 1 runs from 0 to 3.
         g.drawImage(GameAssets.icon(GameAssets.bonusIcons[this.config.mode - 1]), this.originX + this.viewWidth / 2, 120, 3);
         ++this.frames;
      }

   }

   /**
    * The image is a strip of 8 equal frames indexed from 1, and an index outside 1 to 8 draws
    * nothing; for example, a width of 160 gives 20-pixel frames, and frame 3 starts at x = 40.
    */
   private void drawFrame(Graphics g, Image img, int frameIndex, int x, int y, int anchor) {
      if(frameIndex < 1 || frameIndex > 8) {
         return;
      }

      int frameWidth = img.getWidth() / 8;
      ImageDraw.drawRegion(g, img, x, y, (frameIndex - 1) * frameWidth, 0, frameWidth, img.getHeight(), anchor);
   }

   public static void initSession() {
      GameApp config = GameApp.current();
      // Installs a ComboScreen directly, without going through createScene.
      SceneDispatcher.activeScene = new ComboScreen(config);
   }

   public void useHint() {
      // Locked scenes advance for free; otherwise a hint is needed, and stage 6 is refused.
      if(this.isLocked()) {
         this.camera.advance();
      } else if(GameState.hints > 0 && this.camera.stage() != 6) {
         // The hint is spent only when the camera is not moving, but advance is called in both
         // cases.
         if(!this.camera.moving) {
            --GameState.hints;
         }

         this.camera.advance();
      }

   }

   public void useFreeze() {
      if(GameState.freezes > 0) {
         // The banner goes onto the active scene's buttons, which need not be this scene.
         SceneDispatcher.activeScene.addButton(new BonusBanner(true));
         --GameState.freezes;
      }

   }

   public void useBonus() {
      if(GameState.bonuses > 0) {
         // true places the row at a quarter of the view height instead of three quarters.
         this.spawnRow(true);
         --GameState.bonuses;
      }

   }

   public void spawnRow(boolean wide) {
      int kind = 11;
      int speed = 3;
      int count = 3;
      int dir = GameMidlet.random(2);
      // Direction 0 uses the left-facing frames and starts the head half its width past the right
      // edge of the view; direction 1 starts it past the left edge.
      int[] frames = dir == 0?LaneImages.leftFrames:LaneImages.rightFrames;
      Fish head = new Fish(kind, frames);
      head.setSpeed(speed);
      int headX;
      if(dir == 0) {
         headX = this.originX + this.viewWidth + head.getWidth() / 2;
      } else {
         headX = this.originX - head.getWidth() / 2;
      }

      int headY;
      if(wide) {
         headY = this.originY + this.viewHeight / 4;
      } else {
         headY = this.originY + this.viewHeight * 3 / 4;
      }

      head.setPosition(headX, headY);
      this.addSprite(head);

      // count = 3 gives a head plus two followers. addSprite drops any that exceed the 50-sprite
      // cap.
      for(int i = 1; i < count; ++i) {
         Fish follower = head.duplicate();
         follower.getGun().getSprite().setFrame(3);
         int sign = dir == 0?1:-1;
         // Followers alternate around the head's row: i = 1 gives depth -1 and i = 2 gives depth
         // +1.
         int depth = ((i & 1) == 0?i + 1:-i - 1) / 2;
         int offX = GameMidlet.random(head.getWidth() / 3);
         int offY = GameMidlet.random(head.getHeight() / 3);
         // sign is +1 for direction 0, so followers trail the head further off-screen, each at
         // least one head width behind it.
         follower.setPosition(head.x + sign * (head.getWidth() + offX), head.y + depth * (head.getHeight() / 2 + offY));
         this.addSprite(follower);
      }

   }

   private void drawNotices(Graphics g) {
      int elapsed;
      if(this.showLeftNotice) {
         // The frame that clears the flag still draws once, with the countdown truncated to 0.
         elapsed = (int)(System.currentTimeMillis() - this.noticeStart);
         if(elapsed > 15000) {
            this.showLeftNotice = false;
         }

         // For 1 to 499 ms into each second, image 56 is shown; otherwise the remaining seconds
         // are shown, so at 3,700 ms the display is (15000 - 3700) / 1000 = 11.
         if(elapsed % 1000 > 0 && elapsed % 1000 < 500) {
            g.drawImage(GameAssets.getImage(56), GameMidlet.screenWidth, GameMidlet.screenHeight / 2, 10);
         } else {
            ImageDraw.drawNumber(g, GameAssets.getImage(12), (15000 - elapsed) / 1000, GameMidlet.screenWidth - 10, GameMidlet.screenHeight / 2, 0, 10);
         }
      }

      if(this.showRightNotice) {
         // Uses the same timing and position as the left notice, so when both are active they
         // overlap exactly.
         elapsed = (int)(System.currentTimeMillis() - this.noticeStart);
         if(elapsed > 15000) {
            this.showRightNotice = false;
         }

         if(elapsed % 1000 > 0 && elapsed % 1000 < 500) {
            g.drawImage(GameAssets.getImage(56), GameMidlet.screenWidth, GameMidlet.screenHeight / 2, 10);
         } else {
            ImageDraw.drawNumber(g, GameAssets.getImage(12), (15000 - elapsed) / 1000, GameMidlet.screenWidth - 10, GameMidlet.screenHeight / 2, 0, 10);
         }
      }

   }
}
