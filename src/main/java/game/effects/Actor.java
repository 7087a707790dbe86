/*
 * Base for side-bound effects that are updated and drawn each frame, carrying a side code and a
 * left flag.
 */
package game.effects;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
   public int side;
   public boolean isLeft;
   public abstract void update(); 
   public abstract void render(Graphics g);
   public int getSide() {
	   return side;
   }
}
