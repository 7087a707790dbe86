/*
 * Contract for scene widgets that advance with update and draw with render.
 */
package game.effects;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    public abstract void update();
    public abstract void render(Graphics g);
}
