/*
 * Scripts a guided match on top of BattleScreen, driven by a stage number. Each update runs that
 * stage's timed spawns and dialogs, ticks the HUD and config from stage 2 on, and updates all
 * children and input through updateTop. It then advances the per-stage timer for stages that have
 * a duration. Untimed stages move on when their message is dismissed, and stages 5, 7 and 9 grant
 * the three tools instead. Using the freeze jumps to stage 10 and leads through the closing
 * messages to the result screen.
 */
package app.scene;

import app.Fish;
import app.Actor;
import app.GameState;
import com.game.screen.SceneDispatcher;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class StageScreen extends BattleScreen {
	private int stage;
	private int frame = 0;
	private app.screen.Paragraph message;
	private boolean messageShown = false;
	private int stageTick;
	private boolean messageReady = false;
	// ticks per stage; -1 means the stage is not advanced by the timer
	private static final int[] stageDurations = { -1, -1, 200, 600, -1, 600, -1, 600, -1, 600, -1, -1, -1 };
	private app.screen.Marquee dialog;
	private int[] slotStates = { 1, 1, 1 };
	private boolean usedSlot3 = false;
	private boolean usedSlot2 = false;
	private boolean usedSlot1 = false;
	private boolean hasWeapon1 = false;
	private boolean hasWeapon2 = false;
	private boolean hasWeapon3 = false;
	private boolean freezeUsed = false;
	private int finishTicks = 0;

	public StageScreen(app.GameApp game) {
		super(game);
		// Automatic spawning is off; waves come only from the stage events in update.
		this.hud.autoSpawn = false;
		this.camera.setType(7);
		createMessages();
		// Starts the guided match with the right score at 0.
		this.rightScore = 0;
	}

	private void createMessages() {
		this.message = new app.screen.Paragraph();
		this.message.setIcon(app.GameAssets.getImage(0));
		this.message.setFont(app.GameAssets.messageFont);
		this.message.x = this.originX + (this.viewWidth - app.GameAssets.messageFont.getWidth()) / 2;
		this.message.y = this.originY + (this.viewHeight - app.GameAssets.getImage(0).getHeight() - this.message.areaHeight) / 2;
		this.message.setText(TextDraw.getText(3, 5));
		this.messageShown = true;
		// Stage 0 opens with this dialog; the message can be dismissed only after the dialog
		// finishes and sets messageReady.
		this.dialog = new app.screen.Marquee(TextDraw.getText(8, 23), true);
		this.dialog.startX = this.originX;
		this.dialog.y = (this.originY + this.viewHeight / 2 - 10);
		this.dialog.width = this.viewWidth;
		this.dialog.height = 20;
		this.dialog.setDirection(0);
	}

	public void update() {
		// The stageTick tests run before createLanes increments the tick, so each tick value is
		// seen once. Example: in stage 3 (600 ticks), the burst and its dialog fire at tick 150
		// and the wall at tick 300.
		switch (this.stage) {
		case 0:
			if (this.dialog != null) {
				this.dialog.update();
				if (this.dialog.loopCount >= 1) {
					
					this.dialog = null;
					// messageReady is never cleared once set, so it gates only the first message.
					this.messageReady = true;
				}
			}
			
			break;
		case 3:
			if (this.stageTick == stageDurations[this.stage] / 2) {
				this.hud.spawnWall();
			} else if (this.stageTick == stageDurations[this.stage] / 4) {
				this.hud.spawnBurst();
				this.dialog = new app.screen.Marquee(TextDraw.getText(3, 34));
				this.dialog.startX = this.originX;
				this.dialog.y = (this.originY + this.viewHeight / 2 - 10);
				this.dialog.width = this.viewWidth;
				this.dialog.height = 20;
				this.dialog.setDirection(0);
			}
			if (this.dialog != null) {
				this.dialog.update();
				if (this.dialog.loopCount >= 1) {
					
					this.dialog = null;
					this.messageReady = true;
				}
			}
			
			break;
		case 5:
			if (this.stageTick == stageDurations[this.stage] / 2) {
				this.hud.spawnRing();
				this.dialog = new app.screen.Marquee(TextDraw.getText(3, 35));
				this.dialog.startX = this.originX;
				this.dialog.y = (this.originY + this.viewHeight / 2 - 10);
				this.dialog.width = this.viewWidth;
				this.dialog.height = 20;
				this.dialog.setDirection(0);
			} else if (this.stageTick == stageDurations[this.stage] / 4) {
				this.hud.spawnStream();
			}
			if (this.dialog != null) {
				this.dialog.update();
				if (this.dialog.loopCount >= 1) {
					
					this.dialog = null;
					this.messageReady = true;
				}
			}
		
			break;
		case 7:
			if (this.stageTick == stageDurations[this.stage] / 3) {
				this.hud.spawnBurst();
			} else if (this.stageTick == stageDurations[this.stage] / 2) {
				this.hud.spawnStream();
			}
			
			break;
		case 9:
			if (this.stageTick == stageDurations[this.stage] / 2) {
				
			}
		}
		
	
		// HUD spawning is paused while a message or a pushed screen is showing; config ticks
		// regardless from stage 2 on.
		if (this.stage > 1) {
			if ((!this.messageShown) && (this.screens.isEmpty())) {
				this.hud.update();
			}
			this.config.tick();
		}
		// freezeUsed is set only by using the freeze. The closing message appears 60 ticks after
		// that.
		if ((this.stage == 10) && (this.freezeUsed)) {
			this.finishTicks += 1;
			if (this.finishTicks == 60) {
				this.message.setText(TextDraw.getText(3, 29));
				this.messageShown = true;
			}
		}
		// update does not call BattleScreen.update, so the base hint and counter logic do not run
		// here; lanes scroll through updateChildren instead.
		updateChildren();
		createLanes();
	}

	/**
	 * Private, so BattleScreen's constructor still calls its own lane builder; here the name
	 * covers the stage timer. A stage with duration d reaches nextStage on the update after
	 * stageTick hits d. A finished screen, a stage past the table or a -1 entry leaves the stage
	 * unchanged.
	 */
	private void createLanes() {
		if (this.finished) {
			return;
		}
		if ((this.stage >= stageDurations.length) || (stageDurations[this.stage] == -1)) {
			return;
		}
		if (this.stageTick < stageDurations[this.stage]) {
			this.stageTick += 1;
		} else {
			nextStage();
		}
	}

	private void nextStage() {
		this.stage += 1;
		setStage(this.stage);
	}

	/**
	 * Also used directly to jump stages, as the freeze does; stages without a case (2, 3, 10)
	 * change no message.
	 */
	private void setStage(int stage) {
		this.stage = stage;
		this.stageTick = 0;
		switch (this.stage) {
		case 0:
			this.message.setText(TextDraw.getText(3, 5));
			this.messageShown = true;
			break;
		case 1:
			this.message.setText(TextDraw.getText(3, 22));
			this.messageShown = true;

			break;
		case 4:
			this.message.setText(TextDraw.getText(3, 23));
			this.messageShown = true;

			break;
		case 5:
			this.message.setText(TextDraw.getText(3, 24));
			this.messageShown = true;

			break;
		case 6:
			this.message.setText(TextDraw.getText(3, 25));
			this.messageShown = true;

			break;
		case 7:
			this.message.setText(TextDraw.getText(3, 26));
			this.messageShown = true;

			break;
		case 8:
			this.message.setText(TextDraw.getText(3, 27));
			this.messageShown = true;

			break;
		case 9:
			this.message.setText(TextDraw.getText(3, 28));
			this.messageShown = true;

			break;
		case 11:
			this.message.setText(TextDraw.getText(3, 30));
			this.messageShown = true;

			break;
		case 12:
			this.message.setText(TextDraw.getText(3, 31));
			this.messageShown = true;

			break;
		}
	}

	public void render(Graphics g) {
		drawProgressBar(g);
		// isPaused always returns false here, so the remainder always runs.
		if (isPaused()) {
			return;
		}
		if (this.stage == 2) {
			drawPrompt(g);
		}
		if (((this.stage == 5) || (this.stage == 3)) && (this.dialog != null)) {
			this.dialog.render(g);
		}
		// A granted tool's picture stays at y 80 until that tool is used.
		if ((this.hasWeapon1) && (!this.usedSlot3)) {
			g.drawImage(app.GameAssets.getImage(10), GameMidlet.screenWidth / 2, 80, 3);
		}
		if ((this.hasWeapon2) && (!this.usedSlot2)) {
			g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
			g.drawImage(app.GameAssets.getImage(6), (GameMidlet.screenWidth - app.GameAssets.getImage(6).getWidth()) / 2, 80, 20);
			g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
		}
		if ((this.hasWeapon3) && (!this.usedSlot1)) {
			g.drawImage(app.GameAssets.getImage(9), GameMidlet.screenWidth / 2, 80, 3);
		}
		// Tools map to slots in reverse: bonus to slot 2, hint to slot 1, freeze to slot 0. Each
		// slot box is dimmed until its tool is granted.
		if (!this.hasWeapon1) {
			ImageDraw.fillTranslucent(g, Layout.dimBox[2] , Layout.dimBox[3], Layout.dimBox[4], Layout.dimBox[4], 0, 255);
		}
		if (!this.hasWeapon2) {
			ImageDraw.fillTranslucent(g, Layout.dimBox[1], Layout.dimBox[3], Layout.dimBox[4], Layout.dimBox[4], 0, 255);
		}
		if (!this.hasWeapon3) {
			ImageDraw.fillTranslucent(g, Layout.dimBox[0], Layout.dimBox[3], Layout.dimBox[4], Layout.dimBox[4], 0, 255);
		}
		if (this.messageShown) {
			if (this.messageReady) {
				this.message.paint(g);
			}
			// Fixed labels for the current stage, drawn at tuned positions nudged by
			// Layout.labelOffset.
			switch (this.stage) {
			case 0:
				if (this.messageReady) {
					TextDraw.drawText(65532, 2049670, g, "ＢＯＳＳ", 71 + Layout.labelOffset[0] , 243 + Layout.labelOffset[1], 0);
				}

				if (this.dialog != null) {
					this.dialog.render(g);
				}
				break;
			case 4:

				TextDraw.drawText(65532, 2049670, g, "骷髅鱼群", 107 + Layout.labelOffset[0] , 243 + Layout.labelOffset[1], 0);

				break;
			case 5:

				TextDraw.drawText(65532, 2049670, g, "#", 35 + Layout.labelOffset[0], 242 + Layout.labelOffset[1], 0);
				TextDraw.drawText(65532, 2049670, g, "骷髅鱼群", 78 + Layout.labelOffset[4], 243 + Layout.labelOffset[1], 0);

				break;
			case 7:

				TextDraw.drawText(65532, 2049670, g, "０", 23 + Layout.labelOffset[0], 242 + Layout.labelOffset[1], 0);
				TextDraw.drawText(65532, 2049670, g, "激光", 71 + Layout.labelOffset[6], 243 + Layout.labelOffset[1], 0);

				break;
			case 9:

				TextDraw.drawText(65532, 2049670, g, "*", 83 + Layout.labelOffset[0], 242 + Layout.labelOffset[1], 0);
				TextDraw.drawText(65532, 2049670, g, "全屏电网", 102 + Layout.labelOffset[4], 243 + Layout.labelOffset[1], 0);

				break;
			}
		}
		// Pushed screens paint from the last element to the first, so element 0 ends up on top.
		int i = this.screens.size() - 1;
		while (i >= 0) {
			app.screen.Screen localScreen = (app.screen.Screen) this.screens.elementAt(i);
			localScreen.paint(g);
			i--;
		}
	}

	private void updateChildren() {
		// Lanes scroll here with no pause check. Each collection is walked from its end, which
		// keeps later indices valid if an element removes itself while updating. Input is handled
		// last, through updateTop.
		updateTimer();
		checkStart();
		scrollLanes();
		for (int i = this.sprites.size() - 1; i >= 0; i--) {
			((Fish) this.sprites.elementAt(i)).update();
		}
		for (int j = this.overlays.size() - 1; j >= 0; j--) {
			Actor localActor = (Actor) this.overlays.elementAt(j);
			localActor.update();
		}
		for (int k = this.widgets.size() - 1; k >= 0; k--) {
			game.effects.Renderable localRenderable = (game.effects.Renderable) this.widgets.elementAt(k);
			localRenderable.update();
		}
		for (int m = this.buttons.size() - 1; m >= 0; m--) {
			game.effects.Actor localActor = (game.effects.Actor) this.buttons.elementAt(m);
			localActor.update();
		}
		for (int n = this.screens.size() - 1; n >= 0; n--) {
			app.screen.Screen localScreen = (app.screen.Screen) this.screens.elementAt(n);
			localScreen.update();
		}
		updateTop();
	}

	/**
	 * Draws the playfield: sprites and overlays are clipped to the view, then the clip is reset
	 * for the camera, buttons, HUD, widgets, score bars, slots and hint.
	 */
	private void drawProgressBar(Graphics g) {
		renderBackground(g);
		drawTimeBox(g, GameMidlet.screenWidth - 90, 2, 20);
		g.setClip(this.originX, this.originY, this.viewWidth, this.viewHeight);
		for (int i = this.sprites.size() - 1; i >= 0; i--) {
			((Fish) this.sprites.elementAt(i)).render(g);
		}
		for (int j = this.overlays.size() - 1; j >= 0; j--) {
			Actor localActor = (Actor) this.overlays.elementAt(j);
			localActor.render(g);
		}
		g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
		this.camera.render(g);
		for (int k = this.buttons.size() - 1; k >= 0; k--) {
			game.effects.Actor localActor = (game.effects.Actor) this.buttons.elementAt(k);
			localActor.render(g);
		}
		this.hud.paint(g);
		for (int m = 0; m < this.widgets.size(); m++) {
			game.effects.Renderable localRenderable = (game.effects.Renderable) this.widgets.elementAt(m);
			localRenderable.render(g);
		}
		
		this.drawLeftBar(g, 4, 2, 20);
		this.drawRightBar(g, GameMidlet.screenWidth - 60, GameMidlet.screenHeight - Layout.scoreOffset[1], 20);
		renderSprites(g);
		super.renderHint(g);
	}

	public void renderSprites(Graphics g) {
		for (int i = 0; i < app.GameAssets.slotImageIds.length; i++) {
			drawSlot(g, i);
		}
	}

	/**
	 * The count drawn under each slot comes from slotStates, which starts at 1 and drops to 0 when
	 * that slot's tool is used.
	 */
	public void drawSlot(Graphics g, int slot) {
		g.drawImage(app.GameAssets.getImage(app.GameAssets.slotImageIds[slot]), 2 + slot * Layout.slotSpacing, GameMidlet.screenHeight - app.GameAssets.getImage(app.GameAssets.slotImageIds[slot]).getHeight() - app.GameAssets.getImage(25).getHeight() - 2, 0);
		g.drawImage(app.GameAssets.getImage(26), 10 + slot * Layout.slotSpacing, GameMidlet.screenHeight - app.GameAssets.getImage(25).getHeight(), 0);
		int i = this.slotStates[0];
		if (slot == 1) {
			i = this.slotStates[1];
		} else if (slot == 2) {
			i = this.slotStates[2];
		}
		ImageDraw.drawNumber(g, app.GameAssets.getImage(25), i, 18 + slot * Layout.slotSpacing, GameMidlet.screenHeight - app.GameAssets.getImage(25).getHeight() - 1, 0, 0);
	}

	/**
	 * A pushed screen takes all input. Otherwise an open message blocks play until a dismiss key
	 * is pressed, and the keys are then cleared before the stage reacts.
	 */
	public void updateTop() {
		app.screen.Screen localScreen = currentScreen();
		if (localScreen != null) {
			localScreen.processInput();
			return;
		}
		if (this.messageShown) {
			if (this.messageReady) {
				dismissMessage();
			}
			if (this.messageShown) {
				return;
			}
			GameMidlet.clearKeys();
			switch (this.stage) {
			case 0:
			case 1:
			case 2:
			case 4:
				nextStage();
				break;
			// Stages 5, 7 and 9 grant a tool, one of it in hand, instead of advancing: 5 and 7
			// continue on their timer, and 9 continues when the freeze is used.
			case 5:
				this.hasWeapon1 = true;
				GameState.bonusUnlocked = 1;
				GameState.prepare();
				break;
			case 6:
				nextStage();
				break;
			case 7:
				this.hasWeapon2 = true;
				this.hasWeapon1 = false;
				GameState.hintUnlocked = 1;
				GameState.prepare();
				break;
			case 8:
				nextStage();
				break;
			case 9:
				this.hasWeapon3 = true;
				this.hasWeapon2 = false;
				this.hasWeapon1 = false;
				GameState.freezeUnlocked = 1;
				GameState.prepare();
				break;
			case 10:
			case 11:
				nextStage();
				break;
			case 12:
				if (this.freezeUsed) {
					game.effects.AchievementToast.checkBeginner();
					new app.screen.ResultScreen().enter();
				}
				break;
			}

		} else {
			handleInput();
		}
	}

	private boolean dismissMessage() {
		if ((GameMidlet.isKeyPressed(32)) || (GameMidlet.isKeyPressed(16384))) {
			this.messageShown = false;
			return true;
		}
		return false;
	}

	public void handleInput() {
		handleGlobalInput();
		// At stage 10 and later, the freeze key also adds a banner, in the same press that can
		// trigger useFreeze below.
		if ((this.stage >= 10) && (GameMidlet.isKeyPressed(262144))) {
			SceneDispatcher.activeScene.addButton(new game.effects.BonusBanner(true));
		}
		// A tool works from its grant stage on; at the grant stage itself it needs the flag set in
		// updateTop.
		if (((this.stage > 5) || ((this.stage == 5) && (this.hasWeapon1))) && (GameMidlet.isKeyPressed(524288))) {
			useBonus();
			this.usedSlot3 = true;
			this.slotStates[2] = 0;
		}
		if (((this.stage > 7) || ((this.stage == 7) && (this.hasWeapon2))) && (GameMidlet.isKeyPressed(1))) {
			useHint();
			this.usedSlot2 = true;
			this.slotStates[1] = 0;
		}
		if (((this.stage > 9) || ((this.stage == 9) && (this.hasWeapon3))) && (GameMidlet.isKeyPressed(262144))) {
			useFreeze();
			this.usedSlot1 = true;
			this.slotStates[0] = 0;
			this.freezeUsed = true;
			// If behind, the right score is lifted to 100 past the left score. Example: left 300,
			// right 120 → right becomes 400.
			if (this.rightScore < this.leftScore) {
				this.rightScore = (this.leftScore + 100);
			}
			setStage(10);
		}
	}

	private void handleGlobalInput() {
		if (GameMidlet.isKeyPressed(4)) {
			game.effects.AchievementToast.checkBeginner();
			new app.screen.ResultScreen().enter();
		}
		if ((GameMidlet.isKeyDown(16)) || (GameMidlet.isKeyDown(4096))) {
			this.camera.moveLeft();
		} else if ((GameMidlet.isKeyDown(64)) || (GameMidlet.isKeyDown(8192))) {
			this.camera.moveRight();
		} else if (GameMidlet.isKeyPressed(16416)) {
			this.camera.fire();
		}
		if (GameMidlet.isKeyPressed(2)) {
			this.camera.powerUp();
		} else if (GameMidlet.isKeyPressed(8)) {
			this.camera.powerDown();
		}
		// Opening the menu also sets finished, which stops the stage timer in createLanes.
		if ((!GameMidlet.isKeyPressed(65536)) && (GameMidlet.isKeyPressed(32768))) {
			pushScreen(new app.screen.MenuScreen());
			setPaused(true);
			this.finished = true;
		}
	}

	public boolean isBonus() {
		return true;
	}

	public boolean isPaused() {
		return false;
	}

	/**
	 * super.reset records the result first; the tutorial is then marked done and the result screen
	 * entered.
	 */
	public void reset() {
		super.reset();
		GameState.tutorialDone = true;
		new app.screen.ResultScreen().enter();
	}
}
