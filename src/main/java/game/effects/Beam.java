/*
 * Draws a widening coloured beam from an origin point, hands any fish it crosses to its side, then
 * shrinks away. The state field sequences it. In state 0, render grows the beam one segment per
 * frame and switches to state 1 when all 14 segments show. In state 1, update hit-tests fish for
 * four frames and switches to state 2. render then drops a segment every second frame, and update
 * removes the beam and clears the side's scene flags once none remain, so both methods must run
 * each frame.
 */
package game.effects;

import app.Fish;
import app.GameAssets;

import javax.microedition.lcdui.Graphics;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.ImageDraw;

public class Beam extends Actor {
    private int[] colors;
    public int segmentCount;
    private int state;
    private int angle;
    private int originX;
    private int originY;
    private int length;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    private int drawn;
    private int arcRange;
    private int step;
    private int hits;
    private int frameCount;

    /**
     * startAngle is in degrees and is used as an index into the sine table. aim must run after
     * startX and startY are set, because it reads them. The shared beamEffect animation is
     * anchored at the origin here and advanced in render.
     */
    public Beam(boolean isLeft, int startAngle, int originX, int originY) {  	
    	colors = new int[] {939393, 232654, 232654, 40939, 40939, 1694719, 1694719,
                6356899, 6356899, 9829056, 9829056, 15990783, 15990783, 15990783};
    	side = 0;
    	this.isLeft = isLeft;
        angle = startAngle;
       	this.originX = originX;
       	this.originY = originY;
        // segmentCount follows the length of the colors array, 14 entries.
        segmentCount = colors.length;
        drawn = 0;
        startX = this.originX;
        startY = this.originY;
        arcRange = 35;
        aim();
        length = 0; 
        hits = 0;
        frameCount = 0;
        GameAssets.beamEffect.setAnchor(3);
        GameAssets.beamEffect.setPosition(originX, originY);
        state = 0;
    }

    // Computes the beam's end point from its firing angle
    private void aim() {
    	// Right-side beams take 180 off the angle and always run straight down to y 240 at the
    	// start x.
    	if(!this.isLeft) {
        	angle -= 180;
    		endX = startX;
    		endY = 240;    		
    	} else {
	        // Left-side beams with angles outside 55 to 125 degrees (90 plus or minus arcRange 35)
	        // end on a side wall: below 55 on the right edge, above 125 on the left. The height
	        // comes from the sine of the angle times half the screen width, shifted right 8 bits
	        // and raised 16 pixels; 180 - angle mirrors the lookup for the left wall.
	        if(angle > 90 + arcRange || angle < 90 - arcRange) {
	            if(angle < 90 - arcRange) {
	                endY = GameMidlet.screenHeight - (ImageDraw.sineTable[angle] * (GameMidlet.screenWidth / 2) >> 8) - 16;
	                endX = GameMidlet.screenWidth;
	            } else
	            if(angle > 90 + arcRange) {
	                endY = GameMidlet.screenHeight - (ImageDraw.sineTable[180 - angle] * (GameMidlet.screenWidth / 2) >> 8) - 16;
	                endX = 0;
	            }
	        } else {
	            // Angles inside the arc end at the scene's top, offset from the screen centre by
	            // the sine of the angle's distance from 90 times the height below the origin,
	            // shifted right 6 bits; exactly 90 keeps the start x.
	            if(angle > 90)
	                endX = GameMidlet.screenWidth / 2 - (ImageDraw.sineTable[angle - 90] * (GameMidlet.screenHeight - originY) >> 6);
	            else
	            if(angle == 90)
	                endX = startX;
	            else
	                endX = GameMidlet.screenWidth / 2 + (ImageDraw.sineTable[90 - angle] * (GameMidlet.screenHeight - originY) >> 6);
	            endY = SceneDispatcher.activeScene.originY;
	        }
        }
    }

    public void update() {
        // Growth is driven by render, so update does nothing in state 0.
        if(state == 0)
            return;
        if(state == 1) {
            hitTargets();
            // hitTargets runs on each of the four state-1 updates, so fish that enter the beam
            // during that window are still caught.
            step++;
            if(step == 4)
                state = 2;
        } else
        if(state == 2 && drawn <= 0) {
        	SceneDispatcher.activeScene.removeButton(this);
          	if(isLeft) {
                 SceneDispatcher.activeScene.camera.reset();
         		SceneDispatcher.activeScene.fadeOut = false;
          		SceneDispatcher.activeScene.dirty = false;
           	} else {
                 SceneDispatcher.activeScene.hud.gun.reset();
              	SceneDispatcher.activeScene.hud.visible = false;
           		SceneDispatcher.activeScene.wasHit = false;   
           		SceneDispatcher.activeScene.hasMoved = false;   
          	}
        }
    }

    private void hitTargets() {
        for(int j = 0; j < SceneDispatcher.activeScene.sprites.size(); j++) {
            Fish fish = (Fish) SceneDispatcher.activeScene.sprites.elementAt(j);
            if(fish.isCaught() || !fish.active) {
            	 continue;
            }
            // The fish sprite is tested against the beam line shifted segmentCount (14) pixels to
            // each side, approximating the beam's width.
            if(fish.getGun().getSprite().intersects(endX - segmentCount, endY, startX - segmentCount, startY) ||
            		fish.getGun().getSprite().intersects(endX + segmentCount, endY, startX + segmentCount, startY)
            	) {
            	hits++;
              	if(isLeft) {
                	SceneDispatcher.activeScene.fadeOut = true;
                	SceneDispatcher.activeScene.dirty = true;
            	} else {
               		SceneDispatcher.activeScene.wasHit = true;   
               		SceneDispatcher.activeScene.hasMoved = true;   
            	}
            	// The fish is respawned, given this beam's side, then reported to the scene.
            	fish.respawn();
            	fish.isLeft = this.isLeft;
               	SceneDispatcher.activeScene.onSpriteState(fish, null);
            }
        }
    }

    /**
     * Growth trace: on frame 1, drawn becomes 1 and segment 0 is drawn with length 0. On frame 14,
     * drawn reaches 14 and length rises to 14, then is stepped back to 13, which is the width held
     * through state 1.
     */
    public void render(Graphics g) {
        if(state == 0) {
            drawn++;
            for(int i = 0; i < drawn; i++) {
                drawSegment(g, i);
            }
            length++;
            if(drawn == segmentCount) {
                length--;
                state = 1;
            }
        } else
        if(state == 1) {
            for(int i = 0; i < segmentCount; i++) {
                drawSegment(g, i);
            }
        } else
        if(state == 2) {
            for(int i = 0; i < drawn; i++) {
                drawSegment(g, i);
            }
            frameCount++;
            // One segment and one width step go every second frame, so 14 segments take 28 frames
            // to reach zero.
            if(frameCount % 2 == 0){
	            drawn -= 1;
	            length--;
            }
        }
        // The shared effect animation is drawn over the lines and advanced in every state.
        GameAssets.beamEffect.render(g);
        GameAssets.beamEffect.update();
    }

	/**
	 * Each segment draws two lines parallel to start-to-end, offset vertically for wall-bound
	 * beams and horizontally otherwise. With length 13, segment 0 sits at -13 and +14 and segment
	 * 13 at 0 and +1, so the later colours form the core and the earlier ones the outer edges.
	 */
	private void drawSegment(Graphics g, int i) {
		int dx = 0;
		int dy = 0;
		if(angle > 90 + arcRange || angle < 90 - arcRange) {
		    dy = 1;
		} else {
		    dx = 1;
		}
		g.setColor(colors[i]);
		g.drawLine(startX - (length - i) * dx, startY - (length - i) * dy, endX - (length - i) * dx, endY - (length - i) * dy);
		g.setColor(colors[i]);
		g.drawLine(startX + (length - i + 1) * dx, startY + (length - i + 1) * dy, endX + (length - i + 1) * dx, endY + (length - i + 1) * dy);
	}
}
