/*
 * Awards one-time achievements and shows each one as a rising title toast. Each check method tests
 * a condition on GameState, marks the achievement with setAchieved and queues a toast with the
 * same index into titles, so indices 0 to 10 must stay aligned with the 11 titles. The queue is
 * static and shared. updateAll and renderAll touch only its first element, so toasts appear one
 * after another. Each toast removes itself from the queue once it has risen to removeY.
 */
package game.effects;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.GameAssets;
import app.GameState;

import com.game.core.GameMidlet;
import com.game.screen.SceneDispatcher;
import com.pub.TextDraw;

public class AchievementToast {
    private int index;
    private String text;
    /**
     * The start point is the horizontal centre of the active scene's view, three quarters of the
     * way down; it is read when each toast is constructed, so an active scene must exist at that
     * point.
     */
    private int x = SceneDispatcher.activeScene.originX + SceneDispatcher.activeScene.viewWidth / 2;
    private int y = SceneDispatcher.activeScene.originY + SceneDispatcher.activeScene.viewHeight * 3 / 4;
    // Height at which a rising toast is removed
    private static int removeY = SceneDispatcher.activeScene.originY + SceneDispatcher.activeScene.viewHeight / 4;
    private static Vector active = new Vector();
    private static String [] titles = {
    	"入门渔夫",
    	"小有所成",
    	"一炮三响",
    	"捕鱼新手",
    	"捕鱼达人",
    	"收入过万",
    	"衣食无忧",
    	"精益求精",
    	"冒险王",
    	"水手",
    	"船长",
    };
    
    public AchievementToast(int i)       {
        index = i;
        loadText();
    }

    private void loadText() {
    	text = titles[index];
    }
    /**
     * Rises 4 pixels per update and leaves the queue at removeY; with a view 320 high the start
     * and end are 160 pixels apart, so a toast lasts 40 updates. removeY is static and fixed by
     * the scene active when the class loaded, while the start point follows the scene at
     * construction.
     */
    private void moveUp() {
        y -= 4;
        if(y <= removeY)
            dismiss();
    }

    private void drawToast(Graphics g) {
    	// Integer division makes the image offsets 14 pixels left and 11 down; option 1 picks the
    	// background, image 20 when it is 0 and image 21 otherwise.
    	if(GameMidlet.getOption(1) == 0) {
           	g.drawImage(GameAssets.getImage(20), x - 42/3, y + 33/3, 33);            
    	} else {
           	g.drawImage(GameAssets.getImage(21), x - 42/3, y + 33/3, 33);            
    	}
        // The title is drawn in white, 2 pixels above the toast's y.
        TextDraw.drawText(0xffffff, g,
        		text, x , y - 6/3, 33);
    } 

    private void dismiss() {     
        active.removeElement(this);
    }

    public static void renderAll(Graphics g) {
        if(active == null || active.isEmpty())
            return;
    
        ((AchievementToast)active.elementAt(0)).drawToast(g);
    }

    /**
     * Only the head of the queue moves, so later toasts wait in place until it is dismissed.
     */
    public static void updateAll() {
        if(active == null || active.isEmpty())
            return;
        ((AchievementToast)active.elementAt(0)).moveUp();
    	noop();
    }
   private static void noop() {
	   
   }
   

   public static void checkBeginner() {
	   // Fires only after the tutorial is done and only while achievement 0 is not yet set.
	   if(!GameState.tutorialDone || GameState.isAchieved(0)) return;
	   GameState.setAchieved(0);
       active.addElement(new AchievementToast(0));
	}

	public static void checkCatchTen() {
		if(GameState.isAchieved(1) || !hasEnoughCatches()) return;
		GameState.setAchieved(1);
        active.addElement(new AchievementToast(1));
	}

	public static void checkCrowd(Vector sprites) {
		// Skipped entirely when there is no active scene or the scene is special.
		if(SceneDispatcher.activeScene == null || SceneDispatcher.activeScene.isSpecial()) return; 
		if(	!GameState.isAchieved(2) && hasCrowd(sprites)) {
			GameState.setAchieved(2);
	        active.addElement(new AchievementToast(2));
		};
	}

	public static void checkEarnings() {
		// Both score tiers are tested in one call, so a score that jumps past 5000 queues toasts 3
		// and 4 together, and they then show in that order.
		if(	!GameState.isAchieved(3) && hasScore1000()) {
			GameState.setAchieved(3);
	        active.addElement(new AchievementToast(3));
		};
		if(	!GameState.isAchieved(4) && hasScore5000()) {
			GameState.setAchieved(4);
	        active.addElement(new AchievementToast(4));
		};
	}

	public static void checkMoney() {
		if(	!GameState.isAchieved(5) && hasMoney10000()) {
			GameState.setAchieved(5);
	        active.addElement(new AchievementToast(5));
		}
		if(	!GameState.isAchieved(6) && hasMoney100000()) {
			GameState.setAchieved(6);
	        active.addElement(new AchievementToast(6));
		}
	}

	public static void checkFullStats() {
		if(	!GameState.isAchieved(7) && allStatsMax()) {
			GameState.setAchieved(7);
	        active.addElement(new AchievementToast(7));
		}
	}

	public static void checkRich() {
		if(	!GameState.isAchieved(8) && hasCatchRecord()) {
			GameState.setAchieved(8);
	        active.addElement(new AchievementToast(8));
		}
	}

	public static void checkSailor() {
		if(	!GameState.isAchieved(9) && playedOver2h()) {
			GameState.setAchieved(9);
	        active.addElement(new AchievementToast(9));
		}
		if(	!GameState.isAchieved(10) && playedOver10h()) {
			GameState.setAchieved(10);
	        active.addElement(new AchievementToast(10));
		}
	}

	private static boolean hasEnoughCatches() {
		return GameState.catchCount >= 10;
	}

	private static boolean hasCrowd(Vector sprites) {
		// Needs at least 3 sprites in the vector; a null vector fails.
		if(sprites == null || sprites.size() < 3) return false;
		return true;
	}

	private static boolean hasScore1000() {
		if(GameState.score  < 1000) return false;
		return true;
	}

	private static boolean hasScore5000() {
		if(GameState.score  < 5000) return false;
		return true;
	}

	private static boolean hasMoney10000() {
		if(GameState.coinsEarned  < 10000) return false;
		return true;
	}

	private static boolean hasMoney100000() {
		if(GameState.coinsEarned  < 100000) return false;
		return true;
	}

	private static boolean allStatsMax() {
		// Requires every stat level to be at least 3; an empty statLevels array passes.
		for (int i = 0; i < GameState.statLevels.length; i++) {
			if (GameState.statLevels[i] < 3) return false;
		}
		return true;
	}

	private static boolean hasCatchRecord() {
		// The threshold is read from statTargets[4], not a fixed number.
		if(GameState.catchCount  < GameState.statTargets[4]) return false;
		return true;
	}

	private static boolean playedOver2h() {
		// The test is strict: exactly 7200 does not qualify, and the same holds for 36000 in the
		// second tier.
		if(GameState.playSeconds  <= 7200) return false;
		return true;
	}

	private static boolean playedOver10h() {
		if(GameState.playSeconds  <= 36000) return false;
		return true;
	}
}
