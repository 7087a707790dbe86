/*
 * Runs a level in which a gun swings side to side near the top of the view and must take
 * levels[0][2] hits before time runs out. Each update first counts hits from overlays touching the
 * gun and from buttons, then advances the swing and the time-based star bar. When the remaining
 * hits reach zero, onLevelComplete stops the swing and pauses. On a first clear it also grants
 * rewards and shows a banner. drawProgressBar then plays a 50-frame rise and drops the gun, after
 * which isPaused reports true. Stars here come from time left, not from score.
 */
package app.scene;

import app.Actor;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.screen.Marquee;
import game.effects.Beam;
import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class LevelScreen extends GameScreen {

	/**
	 * Null once the completion rise ends; isPaused and drawProgressBar both key off that.
	 */
	private Gun player;
	private int swingOffset = 0, swingLimit;
	private int frameCounter = 0;
	/**
	 * Frames of the completion rise; at 50 the gun is released.
	 */
	private int phase = 0;

	// Scoring variables
	private int distance;
	public int stepCount;
	/**
	 * Amount subtracted from remaining per hit; completion is checked for remaining being exactly
	 * zero.
	 */
	private int step = 1;

	// State flags
	private boolean hitThisTurn;  // Prevents hit from registering multiple times per turn
	
	private boolean movingRight = true;
	private boolean swinging = true;
	/**
	 * Pixels the swing moves per frame.
	 */
	private int speed = 4;
	private int tier, barWidth;
	private int[] barWeights = { 32, 18, 17 };
	/**
	 * Hits still needed; starts at levels[0][2] and counts down.
	 */
	private int remaining;
	private Marquee banner;

	public LevelScreen(GameApp app) {
		super(app);
		this.createGun();
		this.banner = new Marquee(TextDraw.getText(8, 28), true);
		this.banner.startX = originX;
		this.banner.y = originY + viewHeight / 2 - 10;
		this.banner.width = viewWidth;
		this.banner.height = 20;
		this.banner.setDirection(0);
	}

	private void createGun() {
		// Create gun at center-top
		this.player = new Gun(GameAssets.gunImage);
		this.player.setAnchor(3);
		// levels[0][1] is the gun's y; the hud sits 25 pixels below it and follows the same swing.
		this.player.setPosition(GameMidlet.screenWidth / 2, this.config.levels[0][1]);
		this.remaining = this.config.levels[0][2];
		GameAssets.hud.setAnchor(3);
		GameAssets.hud.setPosition(GameMidlet.screenWidth / 2, this.config.levels[0][1] + 25);
		this.swingLimit = 80;
		// Paused until the start banner has scrolled once.
		this.setPaused(true);
	}

	public void update() {
		super.update();
		// Hits are tested against the position set during the last render, since the gun is only
		// moved in drawProgressBar.
		this.checkCollisions();
		this.checkHits();
		updateSwing();
		updateBar();
		if (this.banner != null) {
			this.banner.update();
			if (this.banner.loopCount >= 1) {
				// Any banner, the start one or the completion one, is dropped after one loop and
				// the screen unpaused.
				this.banner = null;
				this.setPaused(false);
			}
		}
	}

	/**
	 * The offset moves by speed each frame and reverses only after passing ±swingLimit, so with 80 and
	 * 4 it ranges over -84..84. Every 30 frames the swing toggles, so the gun moves for 30 frames
	 * and then rests for 30.
	 */
	private void updateSwing() {
		if (this.swinging) {
			if (this.swingOffset > this.swingLimit) {
				this.movingRight = false;
			} else if (this.swingOffset < -this.swingLimit) {
				this.movingRight = true;
			}
			if (this.movingRight)
				this.swingOffset += this.speed;
			else
				this.swingOffset -= this.speed;
		}
		this.frameCounter++;
		if (this.frameCounter % 30 == 0) {
			this.swinging = !this.swinging;
		}
	}

	private void checkHits() {
		// hitThisTurn stops further counting once a shot has hit, in this pass too. handleInput
		// clears it on the freeze or hint key.
		if (!this.hitThisTurn && remaining != 0) {
			for (int slotIdx = 0; slotIdx < super.buttons.size() && !this.hitThisTurn; slotIdx++) {
				game.effects.Actor btn = (game.effects.Actor) super.buttons.elementAt(slotIdx);
				// Buttons of side 0 are beams. They hit only when the sprite's intersects test
				// passes for the beam line shifted left or right by segmentCount. Any other button
				// counts as a hit at once.
				if (btn.getSide() == 0) {
					Beam beam = (Beam) btn;
					if (player.getSprite().intersects(beam.endX - beam.segmentCount, beam.endY, beam.startX - beam.segmentCount, beam.startY)
							|| player.getSprite().intersects(beam.endX + beam.segmentCount, beam.endY, beam.startX + beam.segmentCount, beam.startY)) {
						this.remaining = this.remaining - this.step;
						this.hitThisTurn = true;
						if (this.remaining == 0) {
							this.onLevelComplete();
						}
					}
				} else {
					this.remaining = this.remaining - this.step;
					this.hitThisTurn = true;
					if (this.remaining == 0) {
						this.onLevelComplete();
					}
				}
			}
		}
	}

	private void checkCollisions() {
		if (this.remaining == 0)
			return;
		// Walks from the end, so a removal that shrinks overlays shifts only entries already
		// visited. It stops at the completing hit.
		for (int slotIdx = super.overlays.size() - 1; slotIdx >= 0 && this.remaining != 0; slotIdx--) {
			Actor slot = (Actor) super.overlays.elementAt(slotIdx);
			if (!slot.active)
				continue;
			Gun proj = slot.getGun();
			// An overlapping overlay spends one step and is removed, even when it makes the
			// completing hit.
			if (player != null && proj.overlaps(player)) {
				this.remaining = this.remaining - this.step;
				if (this.remaining == 0) {
					this.onLevelComplete();
				}
				SceneDispatcher.activeScene.removeOverlay(slot);
			}
		}
	}

	private void onLevelComplete() {
		this.swinging = false;
		// Rewards and the banner come only on a first clear, when the level has no stars yet.
		if (GameState.levelStars[GameApp.currentLevel] == 0) {
			GameState.gems = GameState.gems + 1;
			GameState.points = GameState.points + 1;
			GameState.medals = GameState.medals + 1;
			this.showBanner();
		}
		this.setPaused(true);
		player.setSequence(1);
	}

	private void showBanner() {
		// Built without the second argument that the start banner uses.
		this.banner = new Marquee(TextDraw.getText(3, 12));
		this.banner.startX = originX;
		this.banner.y = originY + viewHeight / 2 - 10;
		this.banner.width = viewWidth;
		this.banner.height = 20;
		this.banner.setDirection(0);
	}

	private void renderSprites(Graphics g) {
		if (this.banner != null) {
			this.banner.render(g);
		}
	}

	public void renderOverlayLayer(Graphics g) {
		this.drawProgressBar(g);
		this.drawTimeBox(g, GameMidlet.screenWidth - 90, 2, 20);
		this.drawNotices(g);
		this.drawPanel(g, 10, 4, 20);
		this.renderSprites(g);
		if (this.banner != null) {
			this.banner.render(g);
		}
	}

	private void drawProgressBar(Graphics g) {
		// Besides the bar, this moves the gun: it is drawn, updated and then placed at the current
		// swingOffset. Positions set here therefore apply to the next frame's hit tests.
		if (player != null) {
			player.render(g);
			player.update();
			player.setPosition(GameMidlet.screenWidth / 2 + this.swingOffset, this.config.levels[0][1]);
			GameAssets.hud.render(g);
			GameAssets.hud.update();
			GameAssets.hud.setPosition(GameMidlet.screenWidth / 2 + this.swingOffset, this.config.levels[0][1] + 25);
			// While the gun's state is 1, phase counts up each frame. On a first clear, image 55
			// also rises one pixel per frame above the gun.
			if (player.state == 1) {
				this.phase++;
				if (GameState.levelStars[GameApp.currentLevel] == 0)
					g.drawImage(GameAssets.getImage(55), GameMidlet.screenWidth / 2 + this.swingOffset,
							this.config.levels[0][1] - this.phase, Graphics.TOP | Graphics.HCENTER);
			}
			// After 50 frames the gun is dropped; later frames skip this whole method and isPaused
			// returns true.
			if (phase == 50) {
				this.setPaused(false);
				player = null;
			}

			final int imgwidth = GameAssets.getImage(4).getWidth();
			final int imgheight = GameAssets.getImage(4).getHeight();
			// Pixels per hit. With a 60-pixel image and 5 hits, step is 12. At 3 remaining, the
			// dark fill starts 3+36 pixels in and is 60-36-6 = 18 wide, covering the spent hits.
			final int step = imgwidth / this.config.levels[0][2];
			g.drawImage(GameAssets.getImage(4), (GameMidlet.screenWidth - imgwidth) / 2 + this.swingOffset,
					this.config.levels[0][1] + 30 - 65, 0);

			if (this.remaining < this.config.levels[0][2] && this.remaining > 0) {
				g.setColor(117, 23, 16);
				g.fillRect((GameMidlet.screenWidth - imgwidth) / 2 + 3 + this.remaining * step + this.swingOffset,
						this.config.levels[0][1] + 32 - 65, imgwidth - this.remaining * step - 6, imgheight - 4);
			} else if (this.remaining == 0) {
				g.setColor(117, 23, 16);
				g.fillRect((GameMidlet.screenWidth - imgwidth) / 2 + 3 + this.swingOffset,
						this.config.levels[0][1] + 32 - 65, imgwidth - 6, imgheight - 4);
			}

		}
	}

	private void drawNotices(Graphics g) {
		for (int k = 0; k < GameAssets.slotImageIds.length - 1; k++) {
			this.drawSlot(g, k);
		}
	}

	private void drawPanel(Graphics g, int x, int y, int anchor) {
		int medalWidth = GameAssets.getImage(60).getWidth();
		int panelWidth = GameAssets.getImage(59).getWidth();
		int panelHeight = GameAssets.getImage(59).getHeight();
		g.setClip(x + medalWidth, y + 4, barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(59), x + medalWidth, y + 4, anchor);
		g.setClip(x + medalWidth + barWidth, y + 4, panelWidth - barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(62), x + medalWidth, y + 4, anchor);
		g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
		g.drawImage(GameAssets.getImage(60), x, y, anchor);
		g.drawImage(GameAssets.getImage(58), x + medalWidth + barWidth - 3, y - 1, anchor);
		ImageDraw.draw(g, GameAssets.getImage(61), tier, x + medalWidth / 3, y + 3, 0, anchor, 4);
	}

	private void updateBar() {
		// Star band from time left; tier 0 leaves barWidth as it was. With thresholds 10, 20, 30,
		// a limit of 60 and 45 left, tier 3 gives (45-30)*17/30+50 = 58.
		this.tier = barLevel();
		if (this.tier == 1) {
			this.barWidth = (timeLeft - this.config.starThresholds[0]) * barWeights[0] / (this.config.starThresholds[1]);
		} else if (this.tier == 2) {
			this.barWidth = (timeLeft - this.config.starThresholds[1]) * barWeights[1] / (this.config.starThresholds[2] - this.config.starThresholds[1]) + barWeights[0];
		} else if (this.tier == 3) {
			this.barWidth = (timeLeft - this.config.starThresholds[2]) * barWeights[2] / (this.config.timeLimit - this.config.starThresholds[2]) + barWeights[0] + barWeights[1];
		}
	}

	public void handleInput() {
		if (this.banner != null) {
			return;
		}
		super.handleInput();
		if (GameMidlet.isKeyPressed(262144)) {
			this.useFreeze();
			// Using a freeze or hint clears hitThisTurn, so buttons can count a hit again.
			this.hitThisTurn = false;
		} else if (GameMidlet.isKeyPressed(1)) {
			this.useHint();
			this.hitThisTurn = false;
		}
	}

	public boolean isPaused() {
		// Time up pauses and zeroes tier, which reset then reports; otherwise the screen runs only
		// while the gun exists.
		if (isTimeUp()) {
			this.tier = 0;
			return true;
		}
		if (this.player != null)
			return false;
		return true;
	}

	public void reset() {
		super.reset();
		// tier, taken from time left, is the rank recorded.
		showDialog(stepCount, distance, tier);
		GameState.recordResult(stepCount, distance, tier);
	}

	private int barLevel() {
		if (this.timeLeft >= this.config.starThresholds[2])
			return 3;
		if (this.timeLeft >= this.config.starThresholds[1])
			return 2;
		if (this.timeLeft >= this.config.starThresholds[0])
			return 1;
		return 0;
	}

	/**
	 * Points and steps are kept for the result but do not affect remaining.
	 */
	public void onSpriteState(Fish kind, Actor slot) {
		super.onSpriteState(kind, slot);
		this.stepCount++;
		this.distance += kind.getPoints();
	}

}
