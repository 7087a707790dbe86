/*
 * Plays the catch effect chosen by a caught fish's kind and removes itself from the scene when
 * done. setup maps kind 11 to a banner shown for 80 updates while the side's camera or HUD is lit,
 * kind 12 to a hook animation that catches other fish it touches, and kind 13 to a timed series of
 * strikes on fixed layout points. update runs the mode's logic unless the scene is finished, and
 * render draws the matching visuals. isMine, copied from the fish's side, picks the screen half,
 * the flags and the position table.
 */
package game.effects;

import app.Fish;
import app.GameAssets;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;

import static com.game.core.Layout.leftLayout;
import static com.game.core.Layout.rightLayout;

public class CatchEffect implements Renderable {
    private Gun customSprite;
  
    private Gun hookSprite;
    public int mode;
    private int timer = 0;
	private boolean isMine;

    public CatchEffect(Fish fish) {
    	this.isMine = fish.isLeft;
        setup(fish);
    }

    /**
     * Any other kind leaves mode 0 with no banner sprite, so nothing is drawn, yet countdown still
     * clears the side's flags and removes the effect after 80 updates.
     */
    private void setup(Fish fish) {
        switch(fish.kind) {
            case 13:
                this.mode = 2;
                // The own side gets 10 strikes and the other side 6, matching the rows of
                // leftPositions and rightPositions; each strike starts with 200 hp and zero
                // frames.
                if(isMine) {
                	count = 10 ;
                } else {
                	count = 6 ;                	
                }
                hitFlags = new int[count];
                hp = new int[count];    
                frames = new int[count];    
				for(int i=0;i< count;i++) {
					hitFlags[i] = 0;
					hp[i] = 200;
					frames[i] = 0;
				}
                image = GameAssets.getFrame(35, 200);
                break;
            case 12:
                this.mode = 1;
                this.hookSprite = GameAssets.createHookSprite();
                this.hookSprite.setAnchor(3);
                this.hookSprite.setPosition(fish.x, fish.y - 15);
                break;
            case 11:
                this.mode = 0;
                this.customSprite = GameAssets.createBannerSprite();
                this.customSprite.setAnchor(17);
                // The own-side banner stands on the bottom edge, lifted by the sprite's height;
                // the other side's banner sits at the top.
                if(isMine) {
                	this.customSprite.setPosition(GameMidlet.screenWidth / 2, GameMidlet.screenHeight - customSprite.getSprite().getHeight());
                	SceneDispatcher.activeScene.camera.visible = true;
                	SceneDispatcher.activeScene.camera.lit = true;
                } else {
                	this.customSprite.setPosition(GameMidlet.screenWidth / 2, 0);
                	SceneDispatcher.activeScene.hud.lit = true;
                	SceneDispatcher.activeScene.hud.visible = true;                	
                }
                break;
        }
    }

    private int[] hitFlags;
    private int[] frames;
    private int count;
	private int[] hp;
	// Frame delay before each strike appears
	private int[] offsets = 
	{0, 4, 8, 12, 16, 20, 24, 28, 30, 32};
	
	private int [][] leftPositions = 
	{
			{leftLayout[0][0], leftLayout[0][1]},
			{leftLayout[1][0], leftLayout[1][1]},
			{leftLayout[2][0], leftLayout[2][1]},
			{leftLayout[3][0], leftLayout[3][1]},
			{leftLayout[4][0], leftLayout[4][1]},
			{leftLayout[5][0], leftLayout[5][1]},
			{leftLayout[6][0], leftLayout[6][1]},
			{leftLayout[7][0], leftLayout[7][1]},
			{leftLayout[8][0], leftLayout[8][1]},
			{leftLayout[9][0], leftLayout[9][1]},
	};

	private int [][] rightPositions = 
	{
			{rightLayout[0][0], rightLayout[0][1]},
			{rightLayout[1][0], rightLayout[1][1]},
			{rightLayout[2][0], rightLayout[2][1]},
			{rightLayout[3][0], rightLayout[3][1]},
			{rightLayout[4][0], rightLayout[4][1]},
			{rightLayout[5][0], rightLayout[5][1]}, 
	};

    public void update() {
    	// Updates stop while the scene is finished, so timers and removal freeze with it.
    	if(!SceneDispatcher.activeScene.finished) {
    	        switch(this.mode) {
    	            case 0:
    	                countdown();
    	                break;
    	            case 1:
    	                hookFish();
    	                break;
    	            case 2:
    	                updateHits();
    	                break;
    	        }  	
    	}
    }
    private Image image;
    /**
     * Each strike counts frames and, once past 12 plus its delay, loses 2 hp per update. With 10
     * strikes the last one (delay 32) first loses hp on update 45 and falls below 10 on update
     * 140, when the whole effect is removed; with 6 strikes (delay 20) this happens on update 128.
     */
    private void updateHits() {
		for(int i=0;i< count;i++) {
			frames[i]++;
			if(frames[i]  > 12 + offsets[i]) { ;
				hitFlags[i] =  1;
				hp[i] -= 2;
				// image is a single field shared by all strikes, so once any strike after the
				// first is active, every strike is drawn with frame 36.
				if(i == 0) {
		      		image = GameAssets.getFrame(35, 200);
				} else {
		      		image = GameAssets.getFrame(36, 200);
				}				
			}
		};
		if(hp[count - 1] < 10) { 
	    	SceneDispatcher.activeScene.removeWidget(this);
	    	SceneDispatcher.activeScene.dirty = false;			
		};

    }

    private void hookFish() {
        // Catching only happens during the hook animation's first four frames; each uncaught,
        // active, unhooked fish it overlaps is switched to this side, respawned and reported to
        // the scene.
        if(hookSprite.getSprite().getFrame() >= 4) {
            return;
        }
        for(int j = 0; j < SceneDispatcher.activeScene.sprites.size(); ++j) {
            Fish fish = (Fish) SceneDispatcher.activeScene.sprites.elementAt(j);
            if(!fish.isCaught() && fish.active && !fish.hooked && hookSprite.overlaps(fish.getGun())) {
            	fish.isLeft = isMine ;
            	fish.respawn();
            	SceneDispatcher.activeScene.onSpriteState(fish, null);
            }
        }
    }

    private void countdown() {
        timer++;
        // Fires on the 81st update; besides undoing what setup lit, it also clears fadeOut or
        // wasHit for the side.
        if(timer > 80) {
        	if(isMine) {
              	SceneDispatcher.activeScene.camera.lit = false;
               	SceneDispatcher.activeScene.camera.visible = false;
               	SceneDispatcher.activeScene.fadeOut = false;
        	} else {
              	SceneDispatcher.activeScene.hud.visible = false;
             	SceneDispatcher.activeScene.hud.lit = false;
        		SceneDispatcher.activeScene.wasHit = false;
        	}
        	SceneDispatcher.activeScene.removeWidget(this);
        }
    }
    public void render(Graphics g) {
        switch(this.mode) {
            case 0:
                drawBanner(g);
                break;
            case 1:
                drawHook(g);
                break;
            case 2:
                drawHits(g);
                break;
        }
    }

    private void drawHits(Graphics g) {
    	for(int i=0;i< count;i++) {
    		// A strike is shown from the update after its delay until its hp falls to 10; hp only
    		// starts dropping 12 updates after it appears, so each strike stays visible about 106
    		// updates.
    		if(frames[i] > offsets[i] && hp[i] > 10) { ;
        		if(isMine) {
    	    		g.drawImage(image, leftPositions[i][0], leftPositions[i][1]  , Graphics.HCENTER | Graphics.TOP);
        		} else {
    	    		g.drawImage(image, rightPositions[i][0], rightPositions[i][1]  , Graphics.HCENTER | Graphics.TOP);
        		}
    		}
    	};
    } 
  
    private void drawHook(Graphics g) {
        if(this.hookSprite != null) {
            this.hookSprite.render(g);
            // Removal is checked after drawing and before advancing, so the finished frame is
            // still drawn on the pass that removes the hook.
            if(hookSprite.getSprite().isFinished()) {
                SceneDispatcher.activeScene.removeWidget(this);
            }
            this.hookSprite.update();
        }
    }

    private void drawBanner(Graphics g) {
        if(this.customSprite != null) {
            this.customSprite.render(g);
            this.customSprite.update();
        }
    }
}
