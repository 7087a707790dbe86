/*
 * A full-screen bonus flash claims every free fish for one side on its first update, then shakes
 * and flashes the scene for 20 updates. On that first update it sets the side's scene flags,
 * respawns each uncaught active fish for this side with a ScorePopup, and reports the fish to the
 * scene outside bonus stages. tick then counts updates and drives the shake; at 20 it restores
 * offsets and flags, removes the banner and, in a bonus stage, adds a score. render reads tick to
 * choose white or red fills.
 */
package game.effects;

import app.Fish;

import app.scene.StageScreen;

import javax.microedition.lcdui.Graphics;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.ImageDraw;

public class BonusBanner extends Actor {
    public BonusBanner(boolean isLeft) {
    	side = 1;
    	this.isLeft = isLeft;
    	firstFrame = true;
    }
    public boolean firstFrame;    
    public void update() {
    	if(firstFrame) {
        	if(isLeft) {
        		SceneDispatcher.activeScene.fadeOut = true;
        		SceneDispatcher.activeScene.dirty = true;
        	} else {
        		SceneDispatcher.activeScene.wasHit = true;   
        		SceneDispatcher.activeScene.hasMoved = true;   
        	}
        	for (int j = 0; j < SceneDispatcher.activeScene.sprites.size(); j++) {
                Fish fish = (Fish) SceneDispatcher.activeScene.sprites.elementAt(j);
                if(!fish.isCaught() && fish.active) {
                	fish.fleeing = false;
                	fish.respawn();
            		fish.isLeft = this.isLeft;   
            		ScorePopup popup = new ScorePopup(fish);
            		SceneDispatcher.activeScene.addWidget(popup);
            		// In a bonus scene the fish is only respawned and shown with a popup, not
            		// passed to onSpriteState.
            		if(!SceneDispatcher.activeScene.isBonus()) {
              			SceneDispatcher.activeScene.onSpriteState(fish, null);
            		}
                }
            }
    		firstFrame = false;
    	}
    	tick++;
    	// Shake the screen vertically while the banner is shown
    	if(tick % 2 == 0) {
    		// tick is already 1 at the first shake, so the offset first drops by 6 and then
    		// returns, alternating between its prior value and 6 below it.
    		SceneDispatcher.activeScene.offsetY+= 6;
    	} else {
    		SceneDispatcher.activeScene.offsetY-= 6;
    	}
    	// At tick 20 the offsets are set to zero rather than undone, and the cast below relies on
    	// any bonus scene being a StageScreen.
    	if(tick == 20) {
    		SceneDispatcher.activeScene.offsetY = 0;
    		SceneDispatcher.activeScene.offsetX = 0;
        	SceneDispatcher.activeScene.removeButton(this);
        	if(isLeft) {
          		SceneDispatcher.activeScene.fadeOut = false;
          		SceneDispatcher.activeScene.dirty = false;
        	} else {
          		SceneDispatcher.activeScene.wasHit = false;   
          		SceneDispatcher.activeScene.hasMoved = false;   
        	}
        	if(SceneDispatcher.activeScene.isBonus()) {
              	StageScreen stageScreen = (StageScreen)SceneDispatcher.activeScene ;
        		if(isLeft) {
        	   		bonus = 100;
                 	stageScreen.rightScore += bonus;
        		} else {
        	   		bonus = 300;
                 	stageScreen.leftScore += bonus;

        		}
        	}   
    	}
    }
    private int tick;
    private int bonus;
    public void render(Graphics g) {
    	// Before tick 19 the screen flashes white when tick is a multiple of 4 and red when the
    	// remainder is 2, with no fill on odd ticks; from tick 19 on it is solid white at the
    	// current shake offsets.
    	if(tick < 19) {
    		if(tick % 4 == 0) {
    			ImageDraw.fillTranslucent(
    					g, 0, SceneDispatcher.activeScene.offsetY,  
    					GameMidlet.screenWidth,  GameMidlet.screenHeight,
    					0x00FFFFFF, 0xFF);
    		} else 	if(tick % 4 == 2) {
    			ImageDraw.fillTranslucent(
    					g, 0, SceneDispatcher.activeScene.offsetY,  
    					GameMidlet.screenWidth,  GameMidlet.screenHeight,
    					0x00FF0000, 0xFF);
    		}
    			    	
    	} else {    
	    	ImageDraw.fillTranslucent(
	    			g, SceneDispatcher.activeScene.offsetX,  SceneDispatcher.activeScene.offsetY,  
	    			GameMidlet.screenWidth,  GameMidlet.screenHeight,
	    			0x00FFFFFF, 0xFF);
    	}
    }    
}
