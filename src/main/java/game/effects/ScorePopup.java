/*
 * Shows a score badge with four trailing sparks that flies from a catch point toward a fixed
 * target while the points rise as a number. The constructors set the start point, score and target
 * bounds, then initSprites derives a direction angle and places the sparks along it. update moves
 * the badge 12 units along that angle each frame and removes the popup once it passes maxY. render
 * draws the badge, the sparks and the rising score.
 */
package game.effects;

import app.Fish;
import app.GameAssets;

import javax.microedition.lcdui.Graphics;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.Gun;
import com.pub.ImageDraw;

public class ScorePopup implements Renderable {
    private int score;
    private int x;
    private int y;
    private int minY = 20;
    private int maxY = 220;
    private int angle;
    private Gun sprite;
    private Gun sprites[];
    private int offsetX[];
    private int offsetY[];
    private int drawX;
    private int drawY;
    private int rise;
    private boolean rising;
    public  boolean visible = true;

    public ScorePopup(Fish fish) {
        score = fish.getPoints();
        // The fish's points are doubled while the scene's showLeftNotice is set.
        if(SceneDispatcher.activeScene.showLeftNotice) {
            score = 2 * score;
        }
        x = fish.x;
        y = fish.y;
        // A left fish aims the popup at x 20, y 220 and removes it once it is below 220; any other
        // fish aims at x 20, y 20 and removes it once it is above 20.
        rising = fish.isLeft;
        if(fish.isLeft) {
            minY = 20;
            maxY = 220;
        } else {
            minY = 20;
            maxY = 20;
        }
  		if(visible) {
  			initSprites();
  		}
    }
    public ScorePopup(int tx, int ty, int scr) {
		x = tx;
		y = ty;
		score = scr;
		rising = true;
        minY = 20;
        maxY = 220;
  		if(visible) {
  			initSprites();
  		}
    }

	private void initSprites() {
		// The offset from the popup to the point (minY, maxY) feeds angleTo with y negated, so
		// that update's subtraction of the sine moves toward the target.
		angle = ImageDraw.angleTo(-x + minY, y - maxY);
        sprites = new Gun[4];
        offsetX = new int[4];
        offsetY = new int[4];
        for(int i = 0; i < 4; i++) {
            sprites[i] = new Gun(GameAssets.sparkFrames[i]);
            sprites[i].getSprite().setAnchor(3);
            // Sparks sit opposite the direction of travel, at half the badge width plus 20 pixels
            // per spark, so they trail behind it; spark 2 sits half the width plus 40 back.
            offsetX[i] = -ImageDraw.scaledCos(angle, GameAssets.scoreFrame.getWidth() / 2 + 20 * i);
            offsetY[i] = ImageDraw.scaledSin(angle, GameAssets.scoreFrame.getWidth() / 2 + 20 * i);
        }
        sprite = new Gun(GameAssets.scoreFrame);
        sprite.getSprite().setAnchor(17);
        drawX = x;
        drawY = y + 10;
        rise = 0;
     	if(!GameMidlet.hasFlag(1)) {
     		return;
     	}        	
     	GameMidlet.setFlag(2);
	}

    public void render(Graphics g) {
    	if(visible) {
        sprite.render(g);
        for(int i = 0; i < 4; i++) {
            sprites[i].render(g);
        }
    	}
        // The score is drawn even when visible is false.
        drawScore(g);
    }

    public void update() {
        x += ImageDraw.scaledCos(angle, 12);
        y -= ImageDraw.scaledSin(angle, 12);
        sprite.setPosition(x, y);
        sprite.update();
        for(int i = 0; i < 4; i++) {
            sprites[i].setPosition(x + offsetX[i], y + offsetY[i]);
            sprites[i].update();
        }

        if(rising) {
            if(y > maxY)
                SceneDispatcher.activeScene.removeWidget(this);
        } else {
            if(y < maxY) {
                SceneDispatcher.activeScene.removeWidget(this);
            }
        }
    }

    /**
     * Each render lifts the number 2 more pixels above its start, which is 10 below the catch
     * point, and keeps it from starting left of x 0; a score of zero or less draws nothing.
     */
    private void drawScore(Graphics g) {
        if(score > 0) {
            rise = rise - 2;
            if(drawX < 0)
                drawX = 0;
            g.drawImage(GameAssets.getImage(74), drawX, drawY + rise + 2, 0);
            ImageDraw.drawNumber(g, GameAssets.getImage(27), score, drawX + 15, drawY + rise, 0, 20);
        }
    }
}
