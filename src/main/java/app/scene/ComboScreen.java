/*
 * Runs a timed chain mode in which each hit on a group grows a pending chain value, onEnter banks
 * that value into a running total, and reset reports the hit count and total when the screen ends.
 * addToGroup scores the first fish of a group with the chain's current multiplier, onEnter moves
 * the pending value into the total with a score popup, and reset passes count and total to a
 * result screen and to the saved score. The static hits counter feeds the combo readout in
 * paintBar, which flashes after each hit and blinks a marker once a chain has been banked. The
 * screen starts paused behind a title screen and reports itself paused once time is up.
 */
package app.scene;

import app.Actor;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import game.effects.ScorePopup;
import app.screen.ResultScreen;
import app.screen.TitleScreen;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.ImageDraw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ComboScreen extends GameScreen {
    private int pending;
    private int total;
    private int count;
    /**
     * Static and public, so other code can read it; both the constructor and onEnter set it back
     * to 0.
     */
    public static int hits = 0;
    private int frame = 0;
    private boolean flash = false;
    private int flashTimer = 0;

    public ComboScreen(GameApp gameApp) {
        super(gameApp);
        GameAssets.setLoaded(true);
        hits = 0;
        pushScreen(new TitleScreen());
        setPaused(true);
        this.finished = true;
    }

    public boolean isPaused() {
        return isTimeUp();
    }

    public void reset() {
        super.reset();
        // The last chain is banked too; the tally and the saved score get every banked chain.
        this.total += this.pending;
        ResultScreen resultScreen = new ResultScreen(this.count, this.total, 0);
        resultScreen.startResults();
        resultScreen.enter();
        GameState.addScore(this.total);
    }

    public void onEnter() {
        if (this.pending <= 0) {
            return;
        }
        this.total += this.pending;
        addWidget(new ScorePopup(this.originX + (this.viewWidth / 2), 35, this.pending));
        this.pending = 0;
        hits = 0;
    }

    public void addToGroup(Actor actor, Vector vector) {
        // An empty group scores nothing and leaves the chain untouched.
        if (vector.isEmpty()) {
            return;
        }
        Fish fish = (Fish) vector.elementAt(0);
        // Each fish gets the chain value from before the doubling: four hits in a row give
        // multipliers 1, 1, 2, 4 and leave pending at 8.
        if (this.pending == 0) {
            this.pending = 1;
            fish.setMultiplier(1);
        } else {
            fish.setMultiplier(this.pending);
            this.pending += this.pending;
        }
        hits++;
        this.count++;
        this.flash = true;
        fish.respawn();
        actor.resolve();
    }

    public void removeFromGroup(Actor actor, Vector vector) {
    }

    public void renderOverlayLayer(Graphics graphics) {
        drawTimeBox(graphics, GameMidlet.screenWidth - 40, 2, 20);
        paintBar(graphics, 0, 0);
    }

    /**
     * Draws the top third of image 11 as the box, then the timeLeft digits 3 pixels lower inside
     * it.
     */
    public void drawTimeBox(Graphics graphics, int x, int y, int anchor) {
        ImageDraw.drawRegion(graphics, GameAssets.getImage(11), x + Layout.countOffsets[2], y, 0, 0, GameAssets.getImage(11).getWidth(), GameAssets.getImage(11).getHeight() / 3, anchor);
        ImageDraw.drawNumber(graphics, GameAssets.getImage(12), this.timeLeft, x + Layout.countOffsets[3], y + 3, 0, anchor);
    }

    private void paintBar(Graphics graphics, int x, int y) {
        graphics.drawImage(GameAssets.getImage(47), x, y, 0);
        if (this.flash) {
            // The flash covers eleven paints: flashTimer rises on each paint and clears the flag
            // once it passes 10, while the readout shows hits - 1 under the particles.
            this.flashTimer++;
            if (this.flashTimer > 10) {
                this.flash = false;
                this.flashTimer = 0;
            }
            if (hits > 0) {
                ImageDraw.drawNumber(graphics, GameAssets.getImage(12), hits - 1, x + 75, y + 16, 0, 3);
            }
            GameAssets.particles.setAnchor(3);
            GameAssets.particles.setPosition(x + 75, y + 16);
            GameAssets.particles.render(graphics);
            GameAssets.particles.update();
        } else {
            ImageDraw.drawNumber(graphics, GameAssets.getImage(48), hits, x + 75, y + 16, 0, 3);
        }
        // Blinks two paints out of every four, only after a chain has been banked and before the
        // next hit.
        if (this.count > 0 && hits == 0) {
            this.frame++;
            if (this.frame % 4 >= 2) {
                graphics.drawImage(GameAssets.getImage(49), GameMidlet.screenWidth, GameMidlet.screenHeight / 2, 10);
            }
        }
    }

    public boolean isEnding() {
        return true;
    }

    public boolean isActiveMode() {
        return false;
    }
}
