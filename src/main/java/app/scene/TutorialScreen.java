/*
 * Runs a level scored by the total points of caught fish, with stars from score thresholds, and
 * doubles as the first-play tutorial on level 0. While tutorialSeen is false on level 0, update
 * forces the active scene paused and finished each frame. Meanwhile it steps the banner through an
 * intro text, a second tutorial text and the goal text, and extra icons are drawn. At the end it
 * sets tutorialSeen, saves and unpauses. Otherwise the goal banner scrolls once before play
 * starts. reset reports steps, score and rank.
 */
package app.scene;

import app.Actor;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.screen.Marquee;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.game.screen.SceneDispatcher;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class TutorialScreen extends GameScreen {

	// Scoring variables
	private int score;
	public int stepCount;
	private int rank;
	private int barWidth;

	private int[] weights = { 32, 18, 17 };
	private Marquee banner;
	/**
	 * 0 while the intro text shows, 1 after it is swapped for the second tutorial text.
	 */
	private byte stage = 0;

	public TutorialScreen(GameApp app) {
		super(app);
		this.rank = 0;
		this.barWidth = 0;
		// Intro text on the very first play of level 0; otherwise the goal text with the first
		// threshold.
		if (!GameState.tutorialSeen && GameApp.currentLevel == 0) {
			this.banner = new Marquee(TextDraw.getText(8, 35), true);
		} else {
			this.banner = new Marquee(TextDraw.getText(8, 24) + app.starThresholds[0] + TextDraw.getText(8, 25), true);
		}
		this.banner.startX = originX;
		this.banner.y = originY + viewHeight / 2 - 10;
		this.banner.width = viewWidth;
		this.banner.height = 20;
		this.banner.setDirection(0);
		this.setPaused(true);
		this.finished = true;
	}

	public void update() {
		super.update();
		this.updateBar();
		// Reapplied every frame, so the scene stays paused and finished for the whole tutorial.
		if (!GameState.tutorialSeen && GameApp.currentLevel == 0) {
			this.setPaused(true);
			SceneDispatcher.activeScene.finished = true;
		}
		if (this.banner != null) {
			this.banner.update();
			if (this.banner.loopCount >= 1) {
				if (!GameState.tutorialSeen && GameApp.currentLevel == 0) {
					if (this.stage == 0) {
						// First loop of the intro: swap to the next tutorial text.
						this.banner.setText(TextDraw.getText(8, 7));
						this.stage = 1;
					} else {
						// Second loop: show the goal, mark the tutorial seen and save it. The
						// banner stays up, and the next time the loop check passes, the else
						// branch clears it.
						this.banner.setText(TextDraw.getText(8, 24) + this.config.starThresholds[0] + TextDraw.getText(8, 25));
						GameState.tutorialSeen = true;
						this.setPaused(false);
						SceneDispatcher.activeScene.finished = false;
						GameState.save();
					}
				} else {
					this.banner = null;
					this.setPaused(false);
					this.finished = false;
				}
			}
		}
	}

	public void renderOverlayLayer(Graphics g) {
		this.drawTimeBox(g, GameMidlet.screenWidth - 90, 2, 20);
		this.drawCounters(g, 10, 22, 20);
		this.renderSprites(g);
		this.drawPanel(g, 10, 4, 20);
		if (!GameState.tutorialSeen && GameApp.currentLevel == 0)
			this.drawProgressBar(g);
		if (this.banner != null) {
			this.banner.render(g);
		}
	}

	private void drawPanel(Graphics g, int x, int y, int anchor) {
		final int medalWidth = GameAssets.getImage(60).getWidth();
		final int panelWidth = GameAssets.getImage(59).getWidth();
		final int panelHeight = GameAssets.getImage(59).getHeight();
		g.setClip(x + medalWidth, y + 4, this.barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(59), x + medalWidth, y + 4, anchor);
		g.setClip(x + medalWidth + this.barWidth, y + 4, panelWidth - this.barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(62), x + medalWidth, y + 4, anchor);
		g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
		g.drawImage(GameAssets.getImage(60), x, y, anchor);
		g.drawImage(GameAssets.getImage(58), x + medalWidth + this.barWidth - 3, y - 1, anchor);
		ImageDraw.draw(g, GameAssets.getImage(61), this.rank, x + medalWidth / 3, y + 3, 0, anchor, 4);
	}

	/**
	 * Same banded mapping as the score: with thresholds 10, 20, 30 and a score of 25, rank is 2
	 * and width is (25-20)*17/10+50 = 58.
	 */
	private void updateBar() {
		this.rank = starCount();
		if (this.rank == 0) {
			this.barWidth = this.score * this.weights[0] / (this.config.starThresholds[0]);
		} else if (this.rank == 1) {
			this.barWidth = (this.score - this.config.starThresholds[0]) * this.weights[1] / (this.config.starThresholds[1] - this.config.starThresholds[0]) + this.weights[0];
		} else if (this.rank == 2) {
			this.barWidth = (this.score - this.config.starThresholds[1]) * this.weights[2] / (this.config.starThresholds[2] - this.config.starThresholds[1]) + this.weights[0] + this.weights[1];
		} else if (this.rank == 3) {
			this.barWidth = GameAssets.getImage(59).getWidth();
		}
	}

	private void renderSprites(Graphics g) {
		for (int slotIdx = 0; slotIdx < GameAssets.slotImageIds.length - 1; slotIdx++) {
			this.drawSlot(g, slotIdx);
		}
	}

	private void drawCounters(Graphics g, int x, int y, int anchor) {
		g.setColor(0xff00);
		// Draws only the bottom third of image 11: with a height of 30, the source starts at y 20
		// and is 10 high.
		ImageDraw.drawRegion(g, GameAssets.getImage(11), x - 6, y + 2, 0, GameAssets.getImage(11).getHeight() / 3 * 2, GameAssets.getImage(11).getWidth(), GameAssets.getImage(11).getHeight() / 3, anchor);
		ImageDraw.drawNumber(g, GameAssets.getImage(1), this.score, x + Layout.spacing[3], y + 2, 0, 20);
		// The goal number is placed after the score's digits, at 8 pixels each plus 5.
		final int px = x + 32 + (this.score + "").length() * 8 + 5;
		g.drawImage(GameAssets.getImage(38), px + Layout.spacing[4], y, 0);
		// Shows the next threshold; rank 3 falls back to the last one, index 2.
		int idx = this.rank;
		if (idx == 3) {
			idx = this.rank - 1;
		}
		ImageDraw.drawNumber(g, GameAssets.getImage(1), this.config.starThresholds[idx], px + Layout.spacing[5], y + 2, 0, 20);
	}

	public void onSpriteState(Fish kind, Actor slot) {
		super.onSpriteState(kind, slot);
		this.stepCount++;
		this.score += kind.getPoints();
	}

	public boolean isPaused() {
		return isTimeUp();
	}

	public void reset() {
		super.reset();
		showDialog(stepCount, score, rank);
		GameState.recordResult(stepCount, score, rank);
	}

	public void handleInput() {
		if (this.banner != null) {
			return;
		}
		// Power-ups are handled before the base class's input here.
		if (GameMidlet.isKeyPressed(262144)) {
			useFreeze();
		} else if (GameMidlet.isKeyPressed(1)) {
			useHint();
		}
		super.handleInput();
	}

	private int starCount() {
		if (this.score >= this.config.starThresholds[2])
			return 3;
		if (this.score >= this.config.starThresholds[1])
			return 2;
		if (this.score >= this.config.starThresholds[0])
			return 1;
		return 0;
	}

	/**
	 * Six fixed tutorial icons at Layout.iconPositions, drawn only while the tutorial is running.
	 */
	private void drawProgressBar(Graphics g) {
		g.drawImage(GameAssets.getImage(8), Layout.iconPositions[0][0], Layout.iconPositions[0][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.getImage(64), Layout.iconPositions[1][0], Layout.iconPositions[1][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.getImage(8), Layout.iconPositions[2][0], Layout.iconPositions[2][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.getImage(6), Layout.iconPositions[3][0], Layout.iconPositions[3][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.getImage(8), Layout.iconPositions[4][0], Layout.iconPositions[4][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.getImage(63), Layout.iconPositions[5][0], Layout.iconPositions[5][1], Graphics.TOP | Graphics.LEFT);
	}

}
