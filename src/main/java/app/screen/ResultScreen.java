/*
 * Shows the end-of-round results as a small state machine driven by phase. Phase 0 slides the logo
 * in; phase 1 fills a bar and reveals up to three coins beside four rolling numbers; phase 2 shows
 * a shorter tally; phase 3 shows a final logo with two icons. paint both draws and advances most
 * of the animation, while update only grows the bar in phase 1. In phases 1 and 2, processInput
 * waits until the first number has rolled far enough, then leaves, restarts or calls advance to
 * pick the next screen.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.scene.ComboScreen;
import app.scene.GameScreen;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.game.screen.Dialogs;
import com.game.screen.SceneDispatcher;

public class ResultScreen extends Screen {
    private int[] thresholds;
    private DigitDisplay[] digitDisplays;
    /**
     * The logo's y position during the intro slide; it grows by 8 on each paint.
     */
    private int introOffset = 0;
    private int frameCount = 0;
    /**
     * The visible width of the bar clip in phase 1, grown by 2 on each update.
     */
    private int revealWidth = 0;
    private byte phase;
    private int playerOneScore;
    private int playerTwoScore;
    private Image logo;
    private int activeSprites;
    private int[] lanePositions;
    private int stage;
    private int tier;
    private com.pub.Gun[] sprites;
    private com.pub.Gun mascot;

    public ResultScreen(int playerOneScore, int playerTwoScore, int stage) {
        this.lanePositions = new int[]{55, 126, 192};
        this.tier = 2;
        this.playerOneScore = playerOneScore;
        this.playerTwoScore = playerTwoScore;
        this.stage = stage;
        initSprites();
        // The active scene stays paused while the results are shown.
        SceneDispatcher.activeScene.setPaused(true);
    }

    public ResultScreen() {
        this.lanePositions = new int[]{55, 126, 192};
        this.tier = 2;
        this.logo = GameAssets.getImage(46);
        this.phase = 0;
    }

    public void startResults() {
        this.phase = 2;
    }

    private void initSprites() {
        // A first run (stage 0 or below, outside an ending scene) needs only logo 44, because
        // paintIntro then goes to phase 3 or leaves instead of entering phase 1.
        if (isFirstRun()) {
            this.logo = GameAssets.getImage(44);
            return;
        }
        this.logo = GameAssets.getImage(46);
        this.mascot = new com.pub.Gun(GameAssets.mascotSheet);
        this.mascot.setAnchor(3);
        this.mascot.setPosition(GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2);
        this.mascot.setSequence(0);
        this.sprites = new com.pub.Gun[3];
        this.sprites[0] = new com.pub.Gun(GameAssets.coinSheet);
        this.sprites[1] = this.sprites[0].copy();
        this.sprites[2] = this.sprites[0].copy();
        // The three coin sprites are placed left to right, laneLayout[2] apart, starting from x
        // laneLayout[0].
        for (int n = 0; n < 3; n++) {
            this.sprites[n].setPosition(Layout.laneLayout[0] + (Layout.laneLayout[2] * n), Layout.laneLayout[1]);
        }
        this.digitDisplays = new DigitDisplay[4];
        for (int n2 = 0; n2 < this.digitDisplays.length; n2++) {
            // All four displays use digit strip image 27 but keep separate roll state.
            this.digitDisplays[n2] = new DigitDisplay(this, GameAssets.getImage(27));
        }
        this.thresholds = new int[]{78, 124, 162};
        this.lanePositions = new int[]{55, 126, 192};
    }

    public void update() {
        switch (this.phase) {
            case 1:
                // stage must be 1 to 3 to index thresholds. The bar grows while its width is at or
                // under the stage's threshold, so it overshoots by up to 2: stage 1 stops at 80
                // after 40 updates, and stage 3 stops at 164 after 82 updates.
                if (this.revealWidth <= this.thresholds[this.stage - 1]) {
                    this.revealWidth += 2;
                    this.activeSprites = revealCount();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private int revealCount() {
        // The number of coins shown matches the thresholds passed; for example, a width from 124
        // to 161 gives 2.
        if (this.revealWidth >= this.thresholds[2]) {
            return 3;
        }
        if (this.revealWidth >= this.thresholds[1]) {
            return 2;
        }
        return this.revealWidth >= this.thresholds[0] ? 1 : 0;
    }

    public void paint(Graphics g) {
        switch (this.phase) {
            case 0:
                paintIntro(g);
                return;
            case 1:
                paintMain(g);
                return;
            case 2:
                paintTally(g);
                return;
            case 3:
                paintFinal(g);
                return;
            default:
                return;
        }
    }

    private void paintFinal(Graphics g) {
        g.drawImage(this.logo, GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, 3);
        // On the last level of each group of eight (7, 15, ... 39), the right icon is iconIds[4]
        // instead of iconIds[0].
        if ((GameApp.currentLevel + 1) % 8 == 0) {
            g.drawImage(GameAssets.getImage(GameAssets.iconIds[4]), GameMidlet.screenWidth - 10, (GameMidlet.screenHeight - 73) + Layout.hudOffset, 10);
        } else {
            g.drawImage(GameAssets.getImage(GameAssets.iconIds[0]), GameMidlet.screenWidth - 10, (GameMidlet.screenHeight - 73) + Layout.hudOffset, 10);
        }
        g.drawImage(GameAssets.getImage(GameAssets.iconIds[3]), 10, (GameMidlet.screenHeight - 73) + Layout.hudOffset, 6);
    }

    private void paintIntro(Graphics g) {
        // logo slides down to the centre, then shakes briefly
        this.introOffset += 8;
        // On a 320-high screen the logo reaches the centre, y 160, on the 20th paint.
        if (this.introOffset < GameMidlet.screenHeight / 2) {
            g.drawImage(this.logo, GameMidlet.screenWidth / 2, this.introOffset, 3);
            return;
        }
        this.frameCount++;
        // The logo then bobs 0 to 5 pixels below centre, and after 15 such paints the phase
        // changes.
        g.drawImage(this.logo, GameMidlet.screenWidth / 2, (GameMidlet.screenHeight / 2) + (this.frameCount % 6), 3);
        if (this.frameCount > 14) {
            // A first run never enters phase 1: a special scene leaves at once through advance,
            // and any other scene goes to phase 3.
            if (isFirstRun()) {
                if (SceneDispatcher.activeScene.isSpecial()) {
                    leave();
                    advance();
                    return;
                } else {
                    this.phase = 3;
                    return;
                }
            }
            this.phase = 1;
        }
    }

    private void paintMain(Graphics g) {
        this.mascot.render(g);
        this.mascot.update();
        for (int n = 0; n < this.activeSprites; n++) {
            // Each coin switches to sequence 1 once its first animation has finished while its
            // state is 0.
            if (this.sprites[n].getSprite().isFinished() && this.sprites[n].state == 0) {
                this.sprites[n].setSequence(1);
            }
            // On screens 400 pixels high, the coins are pinned to y 183.
            if (GameMidlet.screenHeight == 400) {
                this.sprites[n].setPosition(this.sprites[n].getX(), 183);
            }
            this.sprites[n].render(g);
            this.sprites[n].update();
        }
        // The numbers are right-aligned in a 96-pixel field at 16 pixels per digit, so a score of
        // 250 starts 48 pixels in.
        DigitDisplay.drawNumber(this.digitDisplays[0], g, this.playerOneScore, Layout.scorePositions[0][0] + (96 - ("" + this.playerOneScore).length() * 16), Layout.scorePositions[0][1], 0, 20);
        DigitDisplay.drawNumber(this.digitDisplays[1], g, this.playerTwoScore, Layout.scorePositions[1][0] + (96 - ("" + this.playerTwoScore).length() * 16), Layout.scorePositions[1][1], 0, 20);
        DigitDisplay.drawNumber(this.digitDisplays[2], g, GameState.highScore, Layout.scorePositions[2][0] + (96 - ("" + GameState.highScore).length() * 16), Layout.scorePositions[2][1], 0, 20);
        DigitDisplay.drawNumber(this.digitDisplays[3], g, GameState.score, Layout.scorePositions[3][0] + (96 - ("" + GameState.score).length() * 16), Layout.scorePositions[3][1], 0, 20);
        g.drawImage(GameAssets.getImage(GameAssets.iconIds[1]), 10, (GameMidlet.screenHeight - 45) + Layout.hudOffset, 6);
        // On stage 3 of a level not yet cleared, the right icon is iconIds[2].
        if (this.stage == 3 && !GameState.cleared[GameApp.currentLevel]) {
            g.drawImage(GameAssets.getImage(GameAssets.iconIds[2]), GameMidlet.screenWidth - 10, (GameMidlet.screenHeight - 45) + Layout.hudOffset, 10);
        } else {
            g.drawImage(GameAssets.getImage(GameAssets.iconIds[0]), GameMidlet.screenWidth - 10, (GameMidlet.screenHeight - 45) + Layout.hudOffset, 10);
        }
        // The bar image is clipped to revealWidth from its left end, so it appears to fill as
        // update widens it.
        g.setClip(38 + ((GameMidlet.screenWidth - 240) / 2), Layout.barY, this.revealWidth, GameAssets.getImage(45).getHeight());
        g.drawImage(GameAssets.getImage(45), GameMidlet.screenWidth / 2, Layout.barY, 17);
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    private void paintTally(Graphics g) {
        // Sequence 1 is set again on every paint; the tally uses only three of the four digit
        // displays.
        this.mascot.setSequence(1);
        this.mascot.render(g);
        this.mascot.update();
        DigitDisplay.drawNumber(this.digitDisplays[0], g, ComboScreen.hits, Layout.introScorePositions[0][0] + (96 - ("" + ComboScreen.hits).length() * 16), Layout.introScorePositions[0][1], 0, 20);
        DigitDisplay.drawNumber(this.digitDisplays[1], g, this.playerTwoScore, Layout.introScorePositions[1][0] + (96 - ("" + this.playerTwoScore).length() * 16), Layout.introScorePositions[1][1], 0, 20);
        DigitDisplay.drawNumber(this.digitDisplays[2], g, GameState.score, Layout.introScorePositions[2][0] + (96 - ("" + GameState.score).length() * 16), Layout.introScorePositions[2][1], 0, 20);
        g.drawImage(GameAssets.getImage(GameAssets.iconIds[1]), 20, GameMidlet.screenHeight - Layout.bottomOffset, 6);
        g.drawImage(GameAssets.getImage(GameAssets.iconIds[0]), GameMidlet.screenWidth - 20, GameMidlet.screenHeight - Layout.bottomOffset, 10);
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    private boolean isFirstRun() {
        // An ending scene never counts as a first run, whatever the stage.
        if (SceneDispatcher.activeScene.isEnding()) {
            return false;
        }
        return this.stage <= 0;
    }

    public void processInput() {
        if (this.phase == 0) {
            return;
        }
        if (this.phase == 1) {
            // Keys are ignored until column 0 of the first number has completed at least nine
            // turns; with a 24-pixel glyph, that is 36 paints after the display starts.
            if (this.digitDisplays[0] != null && DigitDisplay.getDigitValues(this.digitDisplays[0])[0] > 8) {
                if (GameMidlet.isKeyPressed(32768) || GameMidlet.isAnyKeyPressed(Layout.selectKeys[0], Layout.selectKeys[1], Layout.selectKeys[2], Layout.selectKeys[3])) {
                    MenuScreen.musicOn = true;
                    GameMidlet.setScreen((byte) 14, (byte) 0);
                    return;
                } else if (GameMidlet.isKeyPressed(65536) || GameMidlet.isAnyKeyPressed(Layout.backKeys[0], Layout.backKeys[1], Layout.backKeys[2], Layout.backKeys[3])) {
                    leave();
                    if (this.stage == 3 && !GameState.cleared[GameApp.currentLevel]) {
                        GameScreen.initSession();
                        return;
                    } else {
                        MenuScreen.musicOn = false;
                        advance();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (this.phase == 2) {
            if (this.digitDisplays[0] != null && DigitDisplay.getDigitValues(this.digitDisplays[0])[0] > 8) {
                if (GameMidlet.isKeyPressed(32768) || GameMidlet.isAnyKeyPressed(Layout.retryKeys[0], Layout.retryKeys[1], Layout.retryKeys[2], Layout.retryKeys[3])) {
                    MenuScreen.musicOn = true;
                    GameMidlet.setScreen((byte) 14, (byte) 0);
                    return;
                } else if (GameMidlet.isKeyPressed(65536) || GameMidlet.isAnyKeyPressed(Layout.quitKeys[0], Layout.quitKeys[1], Layout.quitKeys[2], Layout.quitKeys[3])) {
                    // Leaving phase 2 marks the current level cleared before advancing.
                    if (!GameState.cleared[GameApp.currentLevel]) {
                        GameState.cleared[GameApp.currentLevel] = true;
                    }
                    MenuScreen.musicOn = false;
                    advance();
                    leave();
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (this.phase == 3) {
            if (GameMidlet.isKeyPressed(32768) || GameMidlet.isAnyKeyPressed(Layout.continueKeys[0], Layout.continueKeys[1], Layout.continueKeys[2], Layout.continueKeys[3])) {
                Dialogs.closeDialog();
            } else if (GameMidlet.isKeyPressed(65536) || GameMidlet.isAnyKeyPressed(Layout.skipKeys[0], Layout.skipKeys[1], Layout.skipKeys[2], Layout.skipKeys[3])) {
                advance();
            }
        }
    }

    private void advance() {
        // Before the game has started, advance acts only once the game is unlocked; it then marks
        // the game started and resets the credits.
        if (!GameState.started) {
            if (GameState.unlocked) {
                GameState.started = true;
                GameState.resetCredits();
                GameMidlet.setScreen((byte) 11, (byte) 1);
                return;
            }
            return;
        }
        // every eighth level, and the last one, ends the chapter
        if (GameApp.currentLevel == 39) {
            GameMidlet.setScreen((byte) 10, (byte) 1);
        } else if ((GameApp.currentLevel + 1) % 8 == 0) {
            GameMidlet.setScreen((byte) 10, (byte) 1);
        } else {
            // Any other level moves on to the next level before switching to screen 16.
            GameApp.currentLevel++;
            GameMidlet.setScreen((byte) 16, (byte) 1);
        }
    }
}
