/*
 * Runs a coin-based mode that plays a three-part intro marquee on the first visit, grants a daily
 * coin bonus, and keeps a coin gauge and an energy bar in step with GameState. The constructor
 * builds the intro before the bonus check, and both depend on GameState.rewardClaimed, which stays
 * false until the last intro message finishes; until then the screen stays paused, ignores input
 * and draws the intro sprites. Each update reloads the gauge from the coin total, runs checkLow
 * against the camera's target, and re-arms the active scene's counter while coins are under 100.
 * Kills add coins and set the bar, and pickups add bonus coins only while the coins cover the
 * target.
 */
package app.scene;

import app.Actor;
import app.CoinCounter;
import app.EnergyBar;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.Pickup;
import game.effects.ScorePopup;

import app.screen.Marquee;
import com.game.screen.SceneDispatcher;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class DailyRewardScreen extends GameScreen {
    private CoinCounter gauge;
    private EnergyBar bar;
    private int today;
    private Marquee dialog;
    private byte stage;

    public DailyRewardScreen(GameApp gameApp) {
        super(gameApp);
        this.bar = new EnergyBar(Layout.barX, GameMidlet.screenHeight - 20, Layout.barX + 5, GameMidlet.screenHeight - 15);
        this.stage = 0;
        this.gauge = new CoinCounter(GameState.coins);
        showIntro();
        grantDailyCoins();
    }

    private void grantDailyCoins() {
        // Day numbers count whole days since the epoch.
        if (!GameState.rewardClaimed) {
            GameState.lastRewardDay = (int) (System.currentTimeMillis() / 1000L / 60L / 60L / 24L);
        }
        this.today = (int) (System.currentTimeMillis() / 1000L / 60L / 60L / 24L);
        // Both tests must pass: with lastRewardDay 100, today 102 and 950 coins, the player ends
        // with 1150 and lastRewardDay becomes 102. At 1000 coins or more nothing is granted and
        // the stored day stays put, so a later visit still compares against the old day.
        if (today > GameState.lastRewardDay && GameState.coins < 1000) {
            GameState.coins += 200;
            this.gauge.setValue(GameState.coins);
            addWidget(new ScorePopup(GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, 200));
            GameState.lastRewardDay = today;
            GameState.save();
        }
    }

    public void renderOverlayLayer(Graphics graphics) {
        this.gauge.render(graphics, 18, Layout.barY);
        this.bar.render(graphics);
        if (!GameState.rewardClaimed) {
            renderSprites(graphics);
        }
    }

    private void showIntro() {
        if (!GameState.rewardClaimed) {
            this.dialog = new Marquee(TextDraw.getText(8, 5));
            this.dialog.startX = this.originX;
            this.dialog.y = (this.originY + (this.viewHeight / 2)) - 10;
            this.dialog.width = this.viewWidth;
            this.dialog.height = 20;
            this.dialog.setDirection(0);
            setPaused(true);
            this.finished = true;
        }
    }

    private void renderSprites(Graphics graphics) {
        // Six images go to the six barPositions entries, anchored top-left (anchor 20 is TOP plus
        // LEFT).
        graphics.drawImage(GameAssets.getImage(8), Layout.barPositions[0][0], Layout.barPositions[0][1], 20);
        graphics.drawImage(GameAssets.getImage(5), Layout.barPositions[1][0], Layout.barPositions[1][1], 20);
        graphics.drawImage(GameAssets.getImage(8), Layout.barPositions[2][0], Layout.barPositions[2][1], 20);
        graphics.drawImage(GameAssets.getImage(6), Layout.barPositions[3][0], Layout.barPositions[3][1], 20);
        graphics.drawImage(GameAssets.getImage(8), Layout.barPositions[4][0], Layout.barPositions[4][1], 20);
        graphics.drawImage(GameAssets.getImage(7), Layout.barPositions[5][0], Layout.barPositions[5][1], 20);
        if (this.dialog != null) {
            this.dialog.render(graphics);
        }
    }

    public void update() {
        super.update();
        // Shots spend coins too, so the counter follows the total every frame.
        this.gauge.setValue(GameState.coins);
        // The gauge is set before its own update, so the animation works from this frame's coin
        // total.
        this.gauge.update();
        this.bar.update();
        // onDone is empty here, so a low balance only changes fadeIn through checkLow.
        if (checkLow()) {
            onDone();
        }
        if (this.dialog != null) {
            this.dialog.update();
            // Whenever loopCount has reached 1, stage moves the dialog from the first text to the
            // second, then to the third. At stage 2 it drops the dialog, unpauses, and saves the
            // claim, which also opens input and stops the intro sprites being drawn.
            if (this.dialog.loopCount >= 1) {
                if (this.stage == 0) {
                    this.dialog.setText(TextDraw.getText(8, 6));
                    this.stage = 1;
                } else if (this.stage == 1) {
                    this.dialog.setText(TextDraw.getText(8, 7));
                    this.stage = 2;
                } else {
                    this.dialog = null;
                    setPaused(false);
                    this.finished = false;
                    GameState.rewardClaimed = true;
                    GameState.save();
                }
            }
        }
        // counter is set back to 40 each time it has reached 0 while coins stay under 100.
        if (GameState.coins < 100 && SceneDispatcher.activeScene.counter == 0) {
            SceneDispatcher.activeScene.setCounter(40);
        }
    }

    public void handleInput() {
        if (!GameState.rewardClaimed) {
            return;
        }
        super.handleInput();
    }

    /**
     * Besides returning true, it sets the scene transition active whenever coins fall below the
     * cannon's target.
     * The transition ends once the coins pay for a shot again.
     */
    private boolean checkLow() {
        if (GameState.coins >= camera.getTarget()) {
            SceneDispatcher.activeScene.fadeIn = false;
            return false;
        }
        SceneDispatcher.activeScene.fadeIn = true;
        return true;
    }

    public void onDone() {
    }

    public void onSpriteState(Fish fish, Actor actor) {
        // The bar is set to the fish's kind, not to a running sum.
        super.onSpriteState(fish, actor);
        GameState.addCoins(fish.getPoints());
        this.gauge.setValue(GameState.coins);
        this.bar.setValue(fish.kind);
    }

    public void onPickup(Pickup pickup) {
        if (!checkLow()) {
            // checkLow has just cleared fadeIn on this path, so this test holds and the bonus is
            // added whenever coins cover the target.
            if (!SceneDispatcher.activeScene.fadeIn) {
                GameState.addBonus(pickup.getAmount());
                this.gauge.setValue(GameState.coins);
            }
            // A bonus pickup empties the bar once it holds 500 or more.
            if (pickup.isBonus() && this.bar.value >= 500) {
                this.bar.value = 0;
            }
        }
    }
}
