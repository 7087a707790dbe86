/*
 * Runs a timed level scored by how many fish of one kind are caught. Each caught fish passes
 * through onSpriteState, which bumps stepCount, adds the fish's points to distance and increments
 * the counter of every matching target kind. Only counts[0] sets the star rank. Each frame, update
 * turns that rank into a progress-bar width, and renderOverlayLayer then draws the bar, the
 * counters and the timer. A start banner keeps the screen paused and finished until it scrolls
 * once, and input is ignored meanwhile. reset reports the steps, points and rank.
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
import com.pub.Gun;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class CounterScreen extends GameScreen {

	private int[] targets;
	private int[] counts;
	private int barWidth;
	private int rank;  // 0-3
	/**
	 * Pixel widths of the three star bands of the progress bar, 67 in total; rank 3 uses the full
	 * panel image width instead.
	 */
	private int[] weights = { 32, 18, 17 };
	private Marquee banner;

	private Gun gun;

	// Scoring variables
	private int distance;
	public int stepCount;

	public CounterScreen(GameApp app) {
		super(app);
		// targets takes column 0 of each level row; counts runs parallel to it and starts at zero.
		this.targets = new int[app.levels.length];
		this.counts = new int[app.levels.length];
		for (int levelIdx = 0; levelIdx < app.levels.length; levelIdx++) {
			this.targets[levelIdx] = app.levels[levelIdx][0];
		}
		// The counter icon shows the first target's kind, the only one that drives stars.
		this.gun = GameAssets.gun(this.targets[0]);
		this.gun.setAnchor(3);
		this.barWidth = 0;
		this.banner = new Marquee(
				TextDraw.getText(8, 26)
				+ TextDraw.getText(1, targets[0] - 1)
				+ app.starThresholds[0]
				+ TextDraw.getText(8, 27),
				true);
		this.banner.startX = originX;
		this.banner.y = originY + viewHeight / 2 - 10;
		this.banner.width = viewWidth;
		this.banner.height = 20;
		this.banner.setDirection(0);
		// Held paused and finished until the banner has scrolled once; update then releases both.
		this.setPaused(true);
		this.finished = true;
	}

	public void update() {
		super.update();
		this.updateBar();
		if (this.banner != null) {
			this.banner.update();
			if (this.banner.loopCount >= 1) {
				this.banner = null;
				this.setPaused(false);
				this.finished = false;
			}
		}
	}

	public void renderOverlayLayer(Graphics g) {
		this.drawTimeBox(g, GameMidlet.screenWidth - 90, 2, 20);
		this.drawCounters(g, 10, 22, 20);
		this.renderSprites(g);
		this.drawPanel(g, 10, 4, 20);
		if (this.banner != null) {
			this.banner.render(g);
		}
	}

	private void drawPanel(Graphics g, int x, int y, int anchor) {
		int medalWidth = GameAssets.getImage(60).getWidth();
		int panelWidth = GameAssets.getImage(59).getWidth();
		int panelHeight = GameAssets.getImage(59).getHeight();
		// Image 59 is clipped to the first barWidth pixels and image 62 to the rest, so the two
		// share one box. The clip is then reset to the whole screen before the medal, the marker
		// at the bar's end and the rank frame of image 61 are drawn.
		g.setClip(x + medalWidth, y + 4, barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(59), x + medalWidth, y + 4, anchor);
		g.setClip(x + medalWidth + barWidth, y + 4, panelWidth - barWidth, panelHeight);
		g.drawImage(GameAssets.getImage(62), x + medalWidth, y + 4, anchor);
		g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
		g.drawImage(GameAssets.getImage(60), x, y, anchor);
		g.drawImage(GameAssets.getImage(58), x + medalWidth + barWidth - 3, y - 1, anchor);
		ImageDraw.draw(g, GameAssets.getImage(61), rank, x + medalWidth / 3, y + 3, 0, anchor, 4);
	}

	private void updateBar() {
		// Maps counts[0] into its star band. With thresholds 10, 20, 30 and 15 caught, rank is 1
		// and width is (15-10)*18/10+32 = 41; with 5 caught it is 5*32/10 = 16.
		this.rank = starCount();
		if (this.rank == 0) {
			this.barWidth = this.counts[0] * weights[0] / (this.config.starThresholds[0]);
		} else if (this.rank == 1) {
			this.barWidth = (this.counts[0] - this.config.starThresholds[0]) * weights[1] / (this.config.starThresholds[1] - this.config.starThresholds[0]) + weights[0];
		} else if (this.rank == 2) {
			this.barWidth = (this.counts[0] - this.config.starThresholds[1]) * weights[2] / (this.config.starThresholds[2] - this.config.starThresholds[1]) + weights[0] + weights[1];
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
		g.drawImage(GameAssets.getImage(50), 10, 22, 20);
		g.setColor(0xff00);
		this.gun.setPosition(x + 12, y + 9);
		this.gun.render(g);
		ImageDraw.drawNumber(g, GameAssets.getImage(1), this.counts[0], x + 32, y + 2 + Layout.baseline, 0, 20);
		// The goal number starts after the drawn count, at 8 pixels per digit plus 5, so a count
		// of 123 puts it at x+61.
		final int px = x + 32 + (this.counts[0] + "").length() * 8 + 5;
		g.drawImage(GameAssets.getImage(38), px + Layout.spacing[6], y + Layout.baseline, 0);
		// Shows the next threshold to reach; at rank 3 there is none left, so the last one, index
		// 2, is shown.
		int idx = this.rank;
		if (idx == 3) {
			idx = this.rank - 1;
		}
		ImageDraw.drawNumber(g, GameAssets.getImage(1), this.config.starThresholds[idx], px + Layout.spacing[7], y + 2 + Layout.baseline, 0, 20);
	}

	// Track distance and target counts
	public void onSpriteState(Fish kind, Actor slot) {
		super.onSpriteState(kind, slot);
		stepCount++;
		distance += kind.getPoints();
		// A kind listed twice in targets bumps each of its counters.
		for (int i = 0; i < targets.length; i++) {
			if (kind.kind == targets[i]) {
				counts[i]++;
			}
		}
	}

	private int starCount() {
		if (this.counts[0] >= this.config.starThresholds[2])
			return 3;
		if (this.counts[0] >= this.config.starThresholds[1])
			return 2;
		if (this.counts[0] >= this.config.starThresholds[0])
			return 1;
		return 0;
	}

	public boolean isPaused() {
		return isTimeUp();
	}

	public void reset() {
		super.reset();
		showDialog(stepCount, distance, rank);
		GameState.recordResult(stepCount, distance, rank);
	}

	public void handleInput() {
		// All input, including the base class's, waits until the banner is gone.
		if (this.banner != null) {
			return;
		}
		super.handleInput();
		if (GameMidlet.isKeyPressed(262144)) {
			this.useFreeze();
		} else if (GameMidlet.isKeyPressed(1)) {
			this.useHint();
		}
	}

}
