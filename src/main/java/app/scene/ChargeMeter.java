/*
 * Animates a gauge that the owning StoryScreen fires. Before firing, it draws the idle gauge with
 * a prompt image above it. fire, polled for either of two keys, starts charging, switches the
 * gauge animation, clears the owner's message box and raises the owner's score to at least the
 * target. While charging, update waits 10 ticks and then grows three bars in a staggered cascade
 * with a one-shot marquee. isReady reports when the last bar has been full for 20 ticks and the
 * marquee has finished.
 */
package app.scene;

import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

class ChargeMeter {
	private boolean charging;
	private byte countdown;
	private byte leftBar;
	private byte centerBar;
	private byte rightBar;
	private byte readyTicks;
	/**
	 * Bars are bytes growing by 2 from 0, so they stop at exactly 100, within byte range.
	 */
	private int maxBar;
	private int tick;
	private app.screen.Marquee effect;
	private byte barOffset;
	private final StoryScreen owner;
	private Gun gauge;
	
	
	public ChargeMeter(StoryScreen owner){
		this.owner= owner;
		charging = false;
		maxBar= 100;
		barOffset= 70;
		this.gauge = new Gun(app.GameAssets.gaugeAnimation);
		int x= SceneDispatcher.activeScene.originX + SceneDispatcher.activeScene.viewWidth / 2;
		int y= 150;
		gauge.setAnchor(3);
		gauge.setPosition(x, y);
	}
	
	public void update() {
		gauge.update();
		this.tick++;
		// Wraps before reaching Integer.MAX_VALUE so the increment cannot overflow.
		if (tick >= 2147483646) {
			tick = 0;
		}
		if (!charging) {
			
		} else {
			if (countdown < 10) {
				countdown++;
			} else {
				// leftBar is 0 only on the first growth tick, so the marquee is created once per
				// charge.
				if (leftBar == 0) {
					effect = new app.screen.Marquee(TextDraw.getText(3, 12));
					effect.startX = SceneDispatcher.activeScene.originX;
					effect.y = SceneDispatcher.activeScene.originY + 20;
					effect.width = SceneDispatcher.activeScene.viewWidth;
					effect.height = 20;
					effect.setDirection(0);
				}
				if (leftBar < maxBar) {
					leftBar += 2;
				}
				// Each bar starts once the previous one passes 20. Counting growth ticks, left
				// starts at tick 1, centre at 11, right at 21; they fill at ticks 50, 60 and 70,
				// and readyTicks reaches 20 at tick 89.
				if (centerBar < maxBar && leftBar > 20) {
					centerBar += 2;
				}
				if (rightBar < maxBar && centerBar > 20) {
					rightBar += 2;
				}
				if (rightBar >= maxBar && readyTicks < 20) {
					readyTicks++;
				}
				if (effect != null) {
					effect.update();
				}
			}
		}
	}

	public boolean isReady() {
		return readyTicks >= 20 && (effect == null || effect.loopCount >= 1);
	}

	public void draw(Graphics g) {
		if (!charging) {
			gauge.render(g); 
			int x= gauge.getX();
			int y= gauge.getY()- app.GameAssets.getImage(65).getHeight() - 10;
			g.drawImage(app.GameAssets.getImage(65), x , y , 3);
		} else {
			if(countdown < 10){
				gauge.render(g); 
			}else if(countdown >= 10){
				gauge.render(g); 
				// Bars rise from y 180 by their fill, so a full bar sits 100 pixels higher; they
				// are spaced barOffset either side of the view's centre.
				g.drawImage(app.GameAssets.getImage(54), SceneDispatcher.activeScene.originX + SceneDispatcher.activeScene.viewWidth / 2 -barOffset, 180 - leftBar, 3);
				g.drawImage(app.GameAssets.getImage(55), SceneDispatcher.activeScene.originX + SceneDispatcher.activeScene.viewWidth / 2, 180 - centerBar, 3);
				g.drawImage(app.GameAssets.getImage(55), SceneDispatcher.activeScene.originX + SceneDispatcher.activeScene.viewWidth / 2 + barOffset, 180 - rightBar, 3);
			}
		}
		// The marquee stays visible until it completes one loop.
		if (effect != null && effect.loopCount < 1) {
			effect.render(g);
		}
	}

	public void fire(){
		if (com.game.core.GameMidlet.isKeyPressed(32) || com.game.core.GameMidlet.isKeyPressed(16384)) {
			charging = true;
			gauge.setSequence(1);
			StoryScreen.setMessageBox(owner, null);
			if( StoryScreen.getScore(owner) < owner.config.targetScore ){
				StoryScreen.setScore( owner, owner.config.targetScore );
			}
		}
	}
}
