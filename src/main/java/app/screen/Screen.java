/*
 * Base screen with empty update, paint and input hooks; enter and leave pass it to the active
 * scene's pushScreen and popScreen.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import com.game.screen.SceneDispatcher;

public class Screen {
    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void processInput() {
    }

    public void enter() {
        SceneDispatcher.activeScene.pushScreen(this);
    }

    public void leave() {
        SceneDispatcher.activeScene.popScreen(this);
    }
}
