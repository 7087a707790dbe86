package app.scene;

import app.Actor;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.screen.Marquee;
import com.game.main.GameMidlet;
import com.game.main.Layout;
import com.scene.SceneDispatcher;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

/**
 * Score level. On the first visit to level 0 it runs a two-page tutorial before play starts.
 */
public class TutorialScreen extends GameScreen {

	// Scoring variables
	private int score;
	public int stepCount;
	private int rank;
	private int barWidth;

	private int[] weights = { 32, 18, 17 };
	private Marquee banner;
	private byte stage = 0;

	public TutorialScreen(GameApp app) {
		super(app);
		this.rank = 0;
		this.barWidth = 0;
		// The first visit to level 0 gets the tutorial text; otherwise the banner states the goal.
		if (!GameState.tutorialSeen && GameApp.levelIndex == 0) {
			this.banner = new Marquee(TextDraw.text(8, 35), true);
		} else {
			this.banner = new Marquee(TextDraw.text(8, 24) + app.levelNumbers[0] + TextDraw.text(8, 25), true);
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
		this.selectLevels();
		// Re-applied every frame, so play stays paused and the scene locked until the tutorial is
		// marked seen.
		if (!GameState.tutorialSeen && GameApp.levelIndex == 0) {
			this.setPaused(true);
			SceneDispatcher.activeScene.locked = true;
		}
		if (this.banner != null) {
			this.banner.update();
			if (this.banner.loopCount >= 1) {
				if (!GameState.tutorialSeen && GameApp.levelIndex == 0) {
					// Stage 0 swaps to the second page. The next loop end shows the goal, marks
					// the tutorial seen and saves. The banner is kept, so one more loop runs
					// before the else branch clears it.
					if (this.stage == 0) {
						this.banner.setText(TextDraw.text(8, 7));
						this.stage = 1;
					} else {
						this.banner.setText(TextDraw.text(8, 24) + GameScreen.thresholds[0] + TextDraw.text(8, 25));
						GameState.tutorialSeen = true;
						this.setPaused(false);
						SceneDispatcher.activeScene.locked = false;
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
		this.drawTimeBox(g, GameMidlet.width - 90, 2, 20);
		this.drawCounters(g, 10, 22, 20);
		this.renderSprites(g);
		this.drawPanel(g, 10, 4, 20);
		if (!GameState.tutorialSeen && GameApp.levelIndex == 0)
			this.drawProgressBar(g);
		if (this.banner != null) {
			this.banner.render(g);
		}
	}

	private void drawPanel(Graphics g, int x, int y, int anchor) {
		final int medalWidth = GameAssets.image(60).getWidth();
		final int panelWidth = GameAssets.image(59).getWidth();
		final int panelHeight = GameAssets.image(59).getHeight();
		g.setClip(x + medalWidth, y + 4, this.barWidth, panelHeight);
		g.drawImage(GameAssets.image(59), x + medalWidth, y + 4, anchor);
		g.setClip(x + medalWidth + this.barWidth, y + 4, panelWidth - this.barWidth, panelHeight);
		g.drawImage(GameAssets.image(62), x + medalWidth, y + 4, anchor);
		g.setClip(0, 0, GameMidlet.width, GameMidlet.height);
		g.drawImage(GameAssets.image(60), x, y, anchor);
		g.drawImage(GameAssets.image(58), x + medalWidth + this.barWidth - 3, y - 1, anchor);
		ImageDraw.draw(g, GameAssets.image(61), this.rank, x + medalWidth / 3, y + 3, 0, anchor, 4);
	}

	private void selectLevels() {
		this.rank = updateProgress();
		if (this.rank == 0) {
			// For example, thresholds 10, 20, 30 and a score of 25 give rank 2 and width
			// (25-20)*17/10+50 = 58.
			this.barWidth = this.score * this.weights[0] / (GameScreen.thresholds[0]);
		} else if (this.rank == 1) {
			this.barWidth = (this.score - GameScreen.thresholds[0]) * this.weights[1] / (GameScreen.thresholds[1] - GameScreen.thresholds[0]) + this.weights[0];
		} else if (this.rank == 2) {
			this.barWidth = (this.score - GameScreen.thresholds[1]) * this.weights[2] / (GameScreen.thresholds[2] - GameScreen.thresholds[1]) + this.weights[0] + this.weights[1];
		} else if (this.rank == 3) {
			// Top rank shows the whole bar.
			this.barWidth = GameAssets.image(59).getWidth();
		}
	}

	private void renderSprites(Graphics g) {
		for (int slotIdx = 0; slotIdx < GameAssets.slots.length - 1; slotIdx++) {
			this.drawSlot(g, slotIdx);
		}
	}

	private void drawCounters(Graphics g, int x, int y, int anchor) {
		g.setColor(0xff00);
		// Draws only the bottom third of image 11; for a 30 px tall image that is rows 20..29.
		ImageDraw.draw(g, GameAssets.image(11), x - 6, y + 2, 0, GameAssets.image(11).getHeight() / 3 * 2, GameAssets.image(11).getWidth(), GameAssets.image(11).getHeight() / 3, anchor);
		ImageDraw.draw(g, GameAssets.image(1), this.score, x + Layout.spacing[3], y + 2, 0, 20);
		// px assumes 8 px digits, so a score of 150 puts it at x+61.
		final int px = x + 32 + (this.score + "").length() * 8 + 5;
		g.drawImage(GameAssets.image(38), px + Layout.spacing[4], y, 0);
		int idx = this.rank;
		// Top rank clamps to the last threshold index so the goal stays in range.
		if (idx == 3) {
			idx = this.rank - 1;
		}
		ImageDraw.draw(g, GameAssets.image(1), GameScreen.thresholds[idx], px + Layout.spacing[5], y + 2, 0, 20);
	}

	public void onSpriteState(Fish kind, Actor slot) {
		super.onSpriteState(kind, slot);
		this.stepCount++;
		this.score += kind.value();
	}

	public boolean isPaused() {
		return isTimeUp();
	}

	public void reset() {
		super.reset();
		showDialog(stepCount, score, rank);
		GameState.record(stepCount, score, rank);
	}

	public void handleInput() {
		if (this.banner != null) {
			return;
		}
		// Freeze and hint keys are read before the base input handling.
		if (GameMidlet.keyDown(262144)) {
			useFreeze();
		} else if (GameMidlet.keyDown(1)) {
			useHint();
		}
		super.handleInput();
	}

	private int updateProgress() {
		if (this.score >= GameScreen.thresholds[2])
			return 3;
		if (this.score >= GameScreen.thresholds[1])
			return 2;
		if (this.score >= GameScreen.thresholds[0])
			return 1;
		return 0;
	}

	/**
	 * Tutorial icons, drawn only while the tutorial is unseen on level 0.
	 */
	private void drawProgressBar(Graphics g) {
		g.drawImage(GameAssets.image(8), Layout.iconPositions[0][0], Layout.iconPositions[0][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.image(64), Layout.iconPositions[1][0], Layout.iconPositions[1][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.image(8), Layout.iconPositions[2][0], Layout.iconPositions[2][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.image(6), Layout.iconPositions[3][0], Layout.iconPositions[3][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.image(8), Layout.iconPositions[4][0], Layout.iconPositions[4][1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameAssets.image(63), Layout.iconPositions[5][0], Layout.iconPositions[5][1], Graphics.TOP | Graphics.LEFT);
	}

}
