/*
 * A pause-style menu with seven entries, drawn over the game behind a translucent layer.
 * processInput moves the cursor and hands the chosen entry to activateSelected. That method
 * resumes play, restarts, switches screens or opens a confirmation panel. While the panel is open,
 * only the confirm and cancel keys are read. Multiplayer uses the second menu sprite, and its
 * cursor never stops on entries 2 or 3.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import app.GameAssets;
import app.GameState;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.ImageDraw;
import com.pelvalix.StageController;
import com.game.screen.Dialogs;
import com.game.screen.SceneDispatcher;

public class MenuScreen extends Screen {
    private int cursor;
    private boolean panelOpen;
    /**
     * This flag is static, so its value outlives this screen; ResultScreen writes it too.
     */
    public static boolean musicOn = true;
    /**
     * The x and y shifts of the highlight bar, set from the cursor on each paint.
     */
    private int[] slideOffset = new int[]{0, 0};
    private int variant;
    /**
     * The extra width and height added to the highlight bar; only entry 1 gets a nonzero size.
     */
    private int[] highlightSize = new int[]{0, 0};

    public MenuScreen() {
        this.variant = 0;
        this.cursor = 1;
        this.panelOpen = false;
        GameAssets.setMusicEnabled(true);
        if (SceneDispatcher.activeScene.isMultiplayer()) {
            this.variant = 1;
        } else {
            this.variant = 0;
        }
        GameAssets.menuSprites[this.variant].setAnchor(3);
        GameAssets.menuSprites[this.variant].setPosition(GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2);
    }

    public void paint(Graphics g) {
        ImageDraw.fillTranslucent(g, 0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight, 0, 240);
        if (this.panelOpen) {
            g.drawImage(GameAssets.getImage(37), GameMidlet.screenWidth / 2, GameMidlet.screenHeight / 2, 3);
        } else {
            g.setColor(16704957);
            // Positions are laid out for a 240x320 frame centred on the screen; (screenWidth -
            // 240) / 2 is that frame's left offset.
            g.fillRect(((GameMidlet.screenWidth - 240) / 2) + 26, ((GameMidlet.screenHeight - 320) / 2) + 35, 188, 230);
            if (this.cursor == 0) {
                this.slideOffset[0] = 0;
                this.slideOffset[1] = 0;
            } else if (this.cursor == 1) {
                this.slideOffset[0] = -20;
                this.slideOffset[1] = 0;
            } else {
                this.slideOffset[0] = 0;
                this.slideOffset[1] = 24;
            }
            if (this.cursor == 1) {
                this.highlightSize[0] = 48;
                this.highlightSize[1] = 25;
            } else {
                this.highlightSize[0] = 0;
                this.highlightSize[1] = 0;
            }
            g.setColor(16748176);
            // The bar moves down 27 pixels per entry. On a 240x320 screen, entry 2 sits at y 48 +
            // 24 + 54 = 126, while entry 1 is drawn 20 pixels further left and is 178 by 49
            // pixels.
            g.fillRect(((GameMidlet.screenWidth - 240) / 2) + 50 + this.slideOffset[0], ((GameMidlet.screenHeight - 320) / 2) + 48 + this.slideOffset[1] + (this.cursor * 27), 130 + this.highlightSize[0], 24 + this.highlightSize[1]);
            GameAssets.menuSprites[this.variant].render(g);
            // The sprite animation advances here, in paint, because update does nothing.
            GameAssets.menuSprites[this.variant].update();
            if (SceneDispatcher.activeScene.isMultiplayer()) {
                g.drawImage(GameAssets.getImage(13), (GameMidlet.screenWidth / 2) - 9 + Layout.arrowOffset[0], ((GameMidlet.screenHeight - 320) / 2) + 136 + Layout.arrowOffset[1], 3);
                g.drawImage(GameAssets.getImage(14), (GameMidlet.screenWidth / 2) - 9 + Layout.arrowOffset[0], ((GameMidlet.screenHeight - 320) / 2) + 165 + Layout.arrowOffset[1], 3);
                return;
            } else if (!GameState.started) {
                g.drawImage(GameAssets.getImage(14), (GameMidlet.screenWidth / 2) - 9 + Layout.arrowOffset[0], ((GameMidlet.screenHeight - 320) / 2) + 165 + Layout.arrowOffset[1], 3);
                return;
            } else {
                return;
            }
        }
    }

    public void update() {
    }

    public void processInput() {
        if (!this.panelOpen) {
            if (GameMidlet.isKeyPressed(1028)) {
                this.cursor--;
                // In multiplayer, stepping back from 4 lands on 3 and is pushed to 1, and stepping
                // forward from 1 lands on 2 and is pushed to 4, so entries 2 and 3 are skipped
                // both ways.
                if (SceneDispatcher.activeScene.isMultiplayer() && this.cursor == 3) {
                    this.cursor = 1;
                }
                if (this.cursor < 0) {
                    // Moving back past 0 wraps to 6, and moving forward past 6 wraps to 0.
                    this.cursor = 6;
                }
            } else if (GameMidlet.isKeyPressed(2304)) {
                this.cursor++;
                if (SceneDispatcher.activeScene.isMultiplayer() && this.cursor == 2) {
                    this.cursor = 4;
                }
                if (this.cursor > 6) {
                    this.cursor = 0;
                }
            } else if (GameMidlet.isKeyPressed(16416)) {
                activateSelected();
            }
        } else if (GameMidlet.isKeyPressed(32768) || GameMidlet.isAnyKeyPressed(Layout.confirmKeys[0], Layout.confirmKeys[1], Layout.confirmKeys[2], Layout.confirmKeys[3])) {
            musicOn = false;
            GameAssets.setMusicEnabled(false);
            GameMidlet.setScreen((byte) 4, (byte) 1);
        } else if (GameMidlet.isKeyPressed(65536) || GameMidlet.isAnyKeyPressed(Layout.cancelKeys[0], Layout.cancelKeys[1], Layout.cancelKeys[2], Layout.cancelKeys[3])) {
            this.panelOpen = false;
        }
    }

    private void activateSelected() {
        switch (this.cursor) {
            case 0:
                // Entry 0 unpauses the scene, clears its finished flag and removes this menu,
                // which returns to play.
                SceneDispatcher.activeScene.setPaused(false);
                GameAssets.setMusicEnabled(false);
                SceneDispatcher.activeScene.finished = false;
                musicOn = false;
                leave();
                return;
            case 1:
                // Entry 1 does nothing until the game has started; then multiplayer goes to level
                // 4 and single player to level 1.
                if (GameState.started) {
                    if (SceneDispatcher.activeScene.isMultiplayer()) {
                        StageController.goLevel(4);
                        return;
                    } else {
                        StageController.goLevel(1);
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                if (!SceneDispatcher.activeScene.isMultiplayer()) {
                    Dialogs.closeDialog();
                    leave();
                    return;
                } else {
                    return;
                }
            case 3:
                // Entry 3 acts only in a single-player game that has started.
                if (!SceneDispatcher.activeScene.isMultiplayer() && GameState.started) {
                    musicOn = false;
                    GameAssets.setMusicEnabled(false);
                    GameMidlet.setScreen((byte) 10, (byte) 1);
                    leave();
                    return;
                }
                return;
            case 4:
                musicOn = true;
                GameMidlet.setScreen((byte) 7, (byte) 0);
                return;
            case 5:
                musicOn = true;
                GameMidlet.setScreen((byte) 5, (byte) 0);
                return;
            case 6:
                // Entry 6 only opens the panel; its confirm and cancel keys are read in
                // processInput.
                this.panelOpen = true;
                return;
            default:
                return;
        }
    }
}
