/*
 * Title screen that animates the shared logo and menu sprites and a text dialog until a start key
 * is pressed. It then releases both sprites and removes itself.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import app.GameAssets;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.TextDraw;
import com.game.screen.Dialogs;
import com.game.screen.SceneDispatcher;

public class TitleScreen extends Screen {
    public TitleScreen() {
        GameAssets.titleLogo.setAnchor(3);
        // Both sprites are centred horizontally, the logo at y 62 and the menu at y 167.
        GameAssets.titleLogo.setPosition(GameMidlet.screenWidth / 2, 62);
        GameAssets.titleMenu.setAnchor(3);
        GameAssets.titleMenu.setPosition(GameMidlet.screenWidth / 2, 167);
    }

    public void update() {
    }

    public void paint(Graphics g) {
        // This check stops drawing once processInput has released and cleared the shared sprites.
        if (GameAssets.titleMenu != null) {
            GameAssets.titleLogo.render(g);
            GameAssets.titleLogo.update();
            GameAssets.titleMenu.render(g);
            GameAssets.titleMenu.update();
            Dialogs.drawDialog(TextDraw.getText(8, 34), ((GameMidlet.screenWidth - 120) / 2) + 0, 96, 128, 150, 0, g, 16777215, 8208152);
        }
    }

    public void processInput() {
        if (GameMidlet.isKeyPressed(16416) || GameMidlet.isAnyKeyPressed(Layout.startKeys[0], Layout.startKeys[1], Layout.startKeys[2], Layout.startKeys[3])) {
            // The start key unpauses the scene and clears its finished flag before the title is
            // torn down.
            SceneDispatcher.activeScene.setPaused(false);
            SceneDispatcher.activeScene.finished = false;
            GameAssets.titleMenu.release();
            GameAssets.titleLogo.release();
            GameAssets.titleMenu = null;
            GameAssets.titleLogo = null;
            leave();
        }
    }
}
