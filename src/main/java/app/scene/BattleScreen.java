/*
 * Runs a two-sided scoring match over two rows of scrolling Fish tiles. The constructor builds the
 * rows, and each update scrolls them while the time has not run out, then retires the opening hint
 * marquee after one loop. Sprites reported through onSpriteState add points to one side, chosen by
 * the fish's isLeft flag. The overlay draws the HUD, both score bars and the slots. When the round
 * resets, the score gap becomes a 0–3 rating that is shown, recorded and checked for a one-time
 * unlock.
 */
package app.scene;

import app.Background;
import app.Fish;
import app.Actor;
import app.GameApp;
import app.GameState;
import app.LaneImages;
import com.game.screen.SceneDispatcher;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class BattleScreen extends GameScreen {
	public int leftScore;
	public int rightScore;
	private int hitCount;
	/**
	 * Opening hint, set to null after its first full loop so that update and renderOverlayLayer
	 * stop touching it.
	 */
	private app.screen.Marquee hint;
	private int[][] laneConfig;
	/**
	 * Per lane, the x of the most recently placed tile copy; scrollLanes moves it and tests it
	 * against the view edge.
	 */
	private int[] laneX;
	/**
	 * Prototype tile per lane; every on-screen tile is a duplicate of it.
	 */
	private Fish[] laneSprites;
	private int[] laneWidths;
	private int[] laneHeights;
	private int spacing = 8;
	private int margin = 6;
	private int segmentCount = 3;
	/**
	 * Per-tick x steps for lanes in mode 0 and for all other lanes, computed once from
	 * segmentCount, which is also the speed given to each tile.
	 */
	private int scrollRight = ImageDraw.stepX(180, this.segmentCount);
	private int scrollLeft = ImageDraw.stepX(0, this.segmentCount);

	public BattleScreen(app.GameApp game) {
		super(game);
		this.hud = new Background(game);
		createLanes();
		this.hint = new app.screen.Marquee(TextDraw.getText(8, 29), true);
		this.hint.startX = this.originX;
		this.hint.y = (this.originY + this.viewHeight / 2 - 10);
		this.hint.width = this.viewWidth;
		this.hint.height = 20;
		this.hint.setDirection(0);
	}

	public void update() {
		super.update();
		this.hud.update();
		if (!isPaused()) {
			scrollLanes();
		}
		if (this.hint != null) {
			this.hint.update();
			if (this.hint.loopCount >= 1) {
				this.hint = null;
			}
		}
		// A left lead of more than 200 starts the active scene's counter at 40, only while that
		// counter is 0, so a running countdown is not restarted.
		if ((this.leftScore - this.rightScore > 200) && (SceneDispatcher.activeScene.counter == 0)) {
			SceneDispatcher.activeScene.setCounter(40);
		}
	}

	/**
	 * Later draws cover earlier ones: HUD first, then the time box, the score bars and the slots,
	 * with the hint on top.
	 */
	public void renderOverlayLayer(Graphics g) {
		this.hud.paint(g);
		drawTimeBox(g, GameMidlet.screenWidth - 90, 2, 20);
		drawLeftBar(g, 4, 2, 20);
		drawRightBar(g, GameMidlet.screenWidth - 60, Layout.scoreBarY, 20);
		renderSprites(g);
		if (this.hint != null) {
			this.hint.render(g);
		}
	}

	public void drawRightBar(Graphics g, int x, int y, int anchor) {
		ImageDraw.drawNumber(g, app.GameAssets.getImage(12), this.rightScore, x + Layout.scoreOffset[0], y, 0, anchor);
		// Draws the bottom third of image 11 (source y at two thirds of its height, one third
		// tall). The number and the strip are both shifted right by scoreOffset[0], and the strip
		// is raised by scoreOffset[1].
		ImageDraw.drawRegion(g, app.GameAssets.getImage(11), x + Layout.scoreOffset[0], y - Layout.scoreOffset[1], 0 , app.GameAssets.getImage(11).getHeight() / 3 * 2, app.GameAssets.getImage(11).getWidth(), app.GameAssets.getImage(11).getHeight() / 3, anchor);
	}

	public void drawLeftBar(Graphics g, int x, int y, int anchor) {
		// Unlike the right bar, the strip stays at y and the number is lowered by scoreOffset[1].
		ImageDraw.drawNumber(g, app.GameAssets.getImage(12), this.leftScore, x, y + Layout.scoreOffset[1], 0, anchor);
		ImageDraw.drawRegion(g, app.GameAssets.getImage(11), x, y, 0, app.GameAssets.getImage(11).getHeight() / 3 * 2, app.GameAssets.getImage(11).getWidth(), app.GameAssets.getImage(11).getHeight() / 3, anchor);
	}

	public void renderSprites(Graphics g) {
		for (int i = 0; i < app.GameAssets.slotImageIds.length; i++) {
			drawSlot(g, i);
		}
	}
	
	// rating 0..3 from how far the right score leads the left one
	private int starCount() {
		// Thresholds are tested from highest to lowest, so the first one passed wins; with
		// thresholds {50, 100, 200} a lead of 120 gives 2, and a lead of 50 or less gives 0.
		if (this.rightScore - this.leftScore > this.config.starThresholds[2]) {
			return 3;
		}
		if (this.rightScore - this.leftScore > this.config.starThresholds[1]) {
			return 2;
		}
		if (this.rightScore - this.leftScore > this.config.starThresholds[0]) {
			return 1;
		}
		return 0;
	}

	public boolean isPaused() {
		return isTimeUp();
	}

	/**
	 * Ends the round: freezes and hides the HUD, then shows and records the hit count, right score
	 * and rating.
	 */
	public void reset() {
		super.reset();
		this.hud.paused = true;
		this.hud.hidden = true;
		int i = starCount();
		showDialog(this.hitCount, this.rightScore, i);
		GameState.recordResult(this.hitCount, this.rightScore, i);
		// Level 39 unlocks the master flag once, only if every level has at least one star;
		// masterPending flags it for later display, and save persists both flags.
		if ((!GameState.masterUnlocked) && (GameApp.currentLevel == 39) && (allUnlocked())) {
			GameState.masterUnlocked = true;
			GameState.masterPending = true;
			GameState.save();
		}
	}

	/**
	 * A fish with isLeft set counts for the right side and also adds to hitCount; any other fish
	 * scores for the left side.
	 */
	public void onSpriteState(Fish fish, Actor net) {
		super.onSpriteState(fish, net);
		if (fish.isLeft) {
			this.rightScore += fish.getPoints();
			this.hitCount += 1;
		} else {
			this.leftScore += fish.getPoints();
		}
	}

	private void createLanes() {
		this.laneConfig = this.config.laneSetup;
		// Fixed at two rows; laneConfig rows give [index passed to Fish, mode], where mode 0 and 1
		// pick the frame set and the fill direction.
		int laneCount = 2;
		this.laneWidths = new int[laneCount];
		this.laneHeights = new int[laneCount];
		this.laneX = new int[laneCount];
		this.laneSprites = new Fish[laneCount];
		for (int i = 0; i < laneCount; i++) {
			Fish tile = createLane(this.laneConfig[i][0], this.laneConfig[i][1]);
			this.laneWidths[i] = tile.getWidth();
			this.laneHeights[i] = tile.getHeight();
			this.laneSprites[i] = tile;
		}
		// Layout runs only after every lane's size is stored, because laneY reads laneHeights.
		for (int i = 0; i < laneCount; i++) {
			layoutLane(this.laneSprites[i], i, this.laneConfig[i][1]);
		}
	}

	private Fish createLane(int index, int mode) {
		int[] iconIds = null;
		if (mode == 0) {
			// Any mode other than 0 or 1 leaves the frames null and later gets no copies in
			// layoutLane.
			iconIds = LaneImages.leftFrames;
		} else if (mode == 1) {
			iconIds = LaneImages.rightFrames;
		}
		Fish lane = new Fish(index, iconIds);
		lane.setSpeed(this.segmentCount);
		return lane;
	}

	/**
	 * Fills the row with copies spaced width + spacing apart. Example: originX 0, viewWidth 240,
	 * width 40, spacing 8 in mode 0 gives copies at 0, 48, 96, 144 and 192 (240 fails the check),
	 * so laneX becomes 192; mode 1 walks from the right edge down instead.
	 */
	private void layoutLane(Fish lane, int laneIndex, int mode) {
		int i = laneY(laneIndex);
		int j;
		if (mode == 0) {
			for (j = this.originX; j < this.originX + this.viewWidth; j += lane.getWidth() + this.spacing) {
				lane = lane.duplicate();
				lane.setPosition(j, i);
				addSprite(lane);
			}
		} else if (mode == 1) {
			for (j = this.originX + this.viewWidth; j > this.originX; j -= lane.getWidth() + this.spacing) {
				lane = lane.duplicate();
				lane.setPosition(j, i);
				addSprite(lane);
			}
		}
		this.laneX[laneIndex] = lane.x;
	}

	/**
	 * Rows sit just above and below the view's centre line. Example: originY 0, viewHeight 200,
	 * margin 6, height 30 puts row 0 at 100 − 6 − 15 = 79 and row 1 at 121.
	 */
	private int laneY(int index) {
		int i = this.originY + this.viewHeight / 2;
		if (index == 0) {
			i -= this.margin + this.laneHeights[0] / 2;
		} else if (index == 1) {
			i += this.margin + this.laneHeights[1] / 2;
		}
		return i;
	}

	/**
	 * Each tick moves the tracked x by the lane's step. While it is still inside the view (left of
	 * the right edge for mode 0, right of originX otherwise), one new copy is placed a tile width
	 * plus spacing beyond it and becomes the tracked tile, so a gap is refilled at most one tile
	 * per tick.
	 */
	public void scrollLanes() {
		for (int i = 0; i < this.laneX.length; i++) {
			int mode = this.laneConfig[i][1];
			if (mode == 0) {
				this.laneX[i] += this.scrollRight;
				if (this.laneX[i] < this.originX + this.viewWidth) {
					Fish tile = this.laneSprites[i].duplicate();
					tile.setPosition(this.laneX[i] + tile.getWidth() + this.spacing, laneY(i));
					addSprite(tile);
					this.laneX[i] = tile.x;
				}
			} else {
				this.laneX[i] += this.scrollLeft;
				if (this.laneX[i] > this.originX) {
					Fish tile = this.laneSprites[i].duplicate();
					tile.setPosition(this.laneX[i] - tile.getWidth() - this.spacing, laneY(i));
					addSprite(tile);
					this.laneX[i] = tile.x;
				}
			}
		}
	}

	/**
	 * The else-chain allows only one action per call; if several keys are pressed, the bonus wins
	 * over the freeze, and the freeze wins over the hint.
	 */
	public void handleInput() {
		super.handleInput();
		if (GameMidlet.isKeyPressed(524288)) {
			useBonus();
		} else if (GameMidlet.isKeyPressed(262144)) {
			useFreeze();
		} else if (GameMidlet.isKeyPressed(1)) {
			useHint();
		}
	}

	private boolean allUnlocked() {
		// An empty levelStars array yields true.
		for (int i = 0; i < GameState.levelStars.length; i++) {
			if (GameState.levelStars[i] < 1) {
				return false;
			}
		}
		return true;
	}
}
