/*
 * Runs a scripted tutorial as a numbered series of steps from 0 to 16, built on the GameScreen
 * base. Each frame, update first does the current step's own work, then updateObjects moves every
 * sprite, overlay, widget, button and stacked screen and reads input through handleInput, and last
 * updateStepTimer moves timed steps on. A step ends on a skip key while its text is shown, on a
 * marquee finishing a loop, on a stepDelays timer, or on a condition such as the HUD frame or the
 * charge meter being ready, and from step 12 a key in handleTap jumps to step 13. setStep restarts
 * the step timer and loads that step's text or objects, and render draws the step's prompt over
 * the shared play area. The last step marks the tutorial done and changes screens.
 */
package app.scene;

import app.Actor;
import app.Fish;
import app.GameApp;
import app.GameAssets;
import app.GameState;
import app.LaneImages;
import game.effects.Renderable;
import app.screen.MenuScreen;
import app.screen.Marquee;
import app.screen.Paragraph;
import app.screen.Screen;
import com.game.screen.SceneDispatcher;
import com.game.core.GameMidlet;
import com.game.core.Layout;
import com.pub.ImageDraw;
import com.pub.TextDraw;

import javax.microedition.lcdui.Graphics;

public class StoryScreen extends GameScreen {
    /**
     * Changed only through setStep, which both nextStep and openMenu call.
     */
    private int step;
    private Paragraph textBox;
    /**
     * checkSkip clears this, so a step accepts only one skip until setStep shows text again.
     */
    private boolean showText = false;
    /**
     * Frames spent in the current step. setStep resets it, and it only counts for steps that have
     * a delay.
     */
    private int stepTimer;
    private int pendingStep = 0;
    // Frames before a step advances by itself; -1 means the step waits for another trigger.
    private static final short[] stepDelays = {-1, -1, -1, -1, 200, 1400, -1, -1, 400, 400, -1, -1, -1, -1, -1};
    private ChargeMeter chargeMeter;
    private Marquee messageBox;
    private Fish[] enemies = new Fish[3];
    private Fish bonusItem;
    /**
     * Set once the opening marquee has looped; until then step 0 neither shows its text nor
     * accepts a skip.
     */
    private boolean introDone = false;
    /**
     * Set by the first power change from step 8 on; it hides the step 8 prompt image.
     */
    private boolean skipped = false;
    private int score;
    public int kills;

    public StoryScreen(GameApp gameApp) {
        super(gameApp);
        createMessages();
    }

    private void createMessages() {
        textBox = new Paragraph();
        textBox.setIcon(GameAssets.getImage(0));
        textBox.setFont(GameAssets.messageFont);
        // The box is centred on the font width and placed in the view height less 194 pixels: with
        // viewHeight 320 and areaHeight 60 the offset is (320 - 194 - 60) / 2 = 33.
        textBox.x = originX + ((viewWidth - GameAssets.messageFont.getWidth()) / 2);
        textBox.y = originY + (((viewHeight - 194) - textBox.areaHeight) / 2);
        textBox.setText(TextDraw.getText(3, 0));
        showText = true;
        // The opening marquee takes the extra true argument, unlike the later ones; step 0 waits
        // for its first loop.
        messageBox = new Marquee(TextDraw.getText(8, 22), true);
        messageBox.startX = originX;
        messageBox.y = originY + (viewHeight / 2) - 10;
        messageBox.width = viewWidth;
        messageBox.height = 20;
        messageBox.setDirection(0);
    }

    /**
     * The step's own work runs first, then updateObjects, which ends with handleInput, then
     * updateStepTimer.
     */
    public void update() {
        switch (step) {
            case 0:
                if (messageBox != null) {
                    messageBox.update();
                    if (messageBox.loopCount >= 1) {
                        messageBox = null;
                        introDone = true;
                    }
                    break;
                }
                break;
            case 3:
                hud.update();
                // Step 3 moves on by itself once the HUD animation passes frame 46.
                if (hud.frame > 46) {
                    nextStep();
                    break;
                }
                break;
            case 4:
                hud.update();
                // update runs before updateStepTimer. In the frame after stepTimer reaches 200, the
                // enemies spawn here, and only then does updateStepTimer move on to step 5. Running
                // the two in the other order would leave step 4 without ever spawning.
                if (stepTimer == 200) {
                    spawnEnemies();
                    break;
                }
                break;
            case 5:
                hud.update();
                // Step 5 ends on whichever comes first, the marquee's first loop or the 1400-frame
                // delay.
                messageBox.update();
                if (messageBox.loopCount >= 1) {
                    messageBox = null;
                    nextStep();
                    break;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // These steps only animate the HUD here. They advance by a skip key, by the delays
                // of steps 8 and 9, or in step 12 through openMenu.
                hud.update();
                break;
            case 13:
                if (messageBox != null) {
                    messageBox.update();
                    if (messageBox.loopCount >= 1) {
                        messageBox = null;
                    }
                }
                hud.update();
                chargeMeter.update();
                // The meter is dropped once it is ready, and step 14 does not draw it.
                if (chargeMeter.isReady()) {
                    chargeMeter = null;
                    nextStep();
                    break;
                }
                break;
        }
        updateObjects();
        updateStepTimer();
    }
    
    private void updateStepTimer() {
        // Nothing counts while finished is set, as after handleTap opens the pause menu.
        if (finished) {
        	return;
        }
        // stepDelays covers steps 0 to 14, and the bound check keeps steps 15 and 16 from reading
        // past it. With a delay of 200 the timer climbs from 0 to 200 over 200 frames, and the
        // step changes on frame 201.
        if (step < stepDelays.length && stepDelays[step] != -1) {
            if (stepTimer < stepDelays[step]) {
                stepTimer++;
                return;
            } else {
                nextStep();
                return;
            }
        }
    }

    private void nextStep() {
        // setStep does the timer reset and content loading; steps 8 and 12 have no case there, so
        // they only reset the timer.
        step++;
        setStep(step);
    }

    /**
     * Text steps set the text and showText, steps 5 and 13 build marquees, step 9 swaps the
     * enemies for the bonus fish, and step 13 also drops the bonus fish and creates the charge
     * meter.
     */
    private void setStep(int i) {
        step = i;
        stepTimer = 0;
        switch (i) {
            case 0:
                textBox.setText(TextDraw.getText(3, 0));
                return;
            case 1:
                textBox.setText(TextDraw.getText(3, 13));
                showText = true;
                return;
            case 2:
                textBox.setText(TextDraw.getText(3, 14));
                showText = true;
                return;
            case 3:
                showText = false;
                return;
            case 4:
                textBox.setText(TextDraw.getText(3, 32));
                showText = true;
                return;
            case 5:
                messageBox = new Marquee(TextDraw.getText(3, 3));
                messageBox.startX = originX;
                messageBox.y = originY + (viewHeight / 2) - 10;
                messageBox.width = viewWidth;
                messageBox.height = 20;
                messageBox.setDirection(0);
                return;
            case 6:
                textBox.setText(TextDraw.getText(3, 15));
                showText = true;
                return;
            case 7:
                textBox.setText(TextDraw.getText(3, 16));
                showText = true;
                return;
            case 9:
                removeEnemies();
                spawnBonus();
                return;
            case 10:
                textBox.setText(TextDraw.getText(3, 17));
                showText = true;
                return;
            case 11:
                textBox.setText(TextDraw.getText(3, 18));
                showText = true;
                return;
            case 13:
                bonusItem = null;
                messageBox = new Marquee(TextDraw.getText(3, 4));
                messageBox.startX = originX;
                // This marquee sits 20 pixels below the view centre, where the others sit 10 above
                // it.
                messageBox.y = (originY + (viewHeight / 2)) + 20;
                messageBox.width = viewWidth;
                messageBox.height = 20;
                messageBox.setDirection(0);
                chargeMeter = new ChargeMeter(this);
                return;
            case 14:
                textBox.setText(TextDraw.getText(3, 19));
                showText = true;
                return;
            case 15:
                textBox.setText(TextDraw.getText(3, 20));
                showText = true;
                return;
            case 16:
                textBox.setText(TextDraw.getText(3, 21));
                showText = true;
                return;
            default:
                return;
        }
    }

    private void spawnEnemies() {
        Fish fish = new Fish(3, LaneImages.leftFrames);
        fish.setSpeed(3);
        // Half the fish's width plus 5 pixels past the view's right edge puts it just outside the
        // clip set in renderSprites; the target equals the start point.
        int x = (originX + viewWidth) + (fish.getWidth() / 2) + 5;
        int y = originY + ((viewHeight * 3) / 4);
        fish.setPosition(x, y);
        fish.setTarget(x, y);
        fish.activate();
        SceneDispatcher.activeScene.addSprite(fish);
        enemies[0] = fish;

        Fish fish2 = new Fish(4, LaneImages.rightFrames);
        fish2.setSpeed(3);
        // The second fish mirrors the first from the left edge with the right-facing frames, 15
        // pixels lower; the third starts on the right, 20 pixels higher.
        int x2 = (originX - (fish2.getWidth() / 2)) - 5;
        int y2 = originY + ((viewHeight * 3) / 4) + 15;
        fish2.setPosition(x2, y2);
        fish2.setTarget(x2, y2);
        fish2.activate();
        SceneDispatcher.activeScene.addSprite(fish2);
        enemies[1] = fish2;

        Fish fish3 = new Fish(5, LaneImages.leftFrames);
        fish3.setSpeed(3);
        int x3 = originX + viewWidth + (fish3.getWidth() / 2) + 5;
        int y3 = (originY + ((viewHeight * 3) / 4)) - 20;
        fish3.setPosition(x3, y3);
        fish3.setTarget(x3, y3);
        fish3.activate();
        SceneDispatcher.activeScene.addSprite(fish3);
        enemies[2] = fish3;
    }

    private void removeEnemies() {
        // Each enemy is set to state 0 and the array is dropped, so a repeat call returns here at
        // once.
        if (enemies == null) {
            return;
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].setState(0);
                enemies[i] = null;
            }
        }
        enemies = null;
    }

    private void spawnBonus() {
        bonusItem = new Fish(9, LaneImages.leftFrames);
        bonusItem.setSpeed(3);
        int x = originX + viewWidth + (bonusItem.getWidth() / 2) + 2;
        int y = originY + ((viewHeight * 3) / 4);
        bonusItem.setPosition(x, y);
        bonusItem.setTarget(x, y);
        bonusItem.activate();
        bonusItem.persistent = true;
        // The bonus fish goes straight into this screen's sprites, not through SceneDispatcher
        // like the enemies, and is marked persistent.
        sprites.addElement(bonusItem);
    }

    public void render(Graphics graphics) {
        // The play area is drawn first, so the step's prompt and then the stacked screens land on
        // top of it.
        renderSprites(graphics);
        if (isPaused()) {
            return;
        }
        switch (step) {
            case 0:
                if (showText && introDone) {
                    textBox.paint(graphics);
                }
                if (messageBox != null) {
                    messageBox.render(graphics);
                    break;
                }
                break;
            case 1:
                if (showText) {
                    textBox.paint(graphics);
                    // The labels go at base coordinates shifted by Layout.textOffsets, so one
                    // table moves them as a group.
                    TextDraw.drawText(65532, 2049670, graphics, "４", 23 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    TextDraw.drawText(65532, 2049670, graphics, "６", 59 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    TextDraw.drawText(65532, 2049670, graphics, "５", 177 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    break;
                }
                break;
            case 2:
                if (showText) {
                    textBox.paint(graphics);
                    TextDraw.drawText(65532, 2049670, graphics, "８００", 59 + Layout.textOffsets[2], 257 + Layout.textOffsets[3], 0);
                    break;
                }
                break;
            case 3:
                drawPrompt(graphics);
                break;
            case 4:
                if (showText) {
                    textBox.paint(graphics);
                    break;
                }
                break;
            case 5:
                messageBox.render(graphics);
                break;
            case 6:
                if (showText) {
                    textBox.paint(graphics);
                    TextDraw.drawText(65532, 2049670, graphics, "１", 23 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    TextDraw.drawText(65532, 2049670, graphics, "３", 59 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    TextDraw.drawText(65532, 2049670, graphics, "切换武器", 83 + Layout.textOffsets[4], 243 + Layout.textOffsets[1], 0);
                    break;
                }
                break;
            case 7:
                if (showText) {
                    textBox.paint(graphics);
                    break;
                }
                break;
            case 8:
                // The prompt image stays until the player changes power, which sets skipped.
                if (!skipped) {
                    graphics.drawImage(GameAssets.getImage(8), GameMidlet.screenWidth / 2, 80, 33);
                    break;
                }
                break;
            case 10:
                if (showText) {
                    textBox.paint(graphics);
                    break;
                }
                break;
            case 11:
                if (showText) {
                    textBox.paint(graphics);
                    TextDraw.drawText(65532, 2049670, graphics, "０", 60 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                    TextDraw.drawText(65532, 2049670, graphics, "超级激光", 107 + Layout.textOffsets[5], 243 + Layout.textOffsets[1], 0);
                    break;
                }
                break;
            case 12:
                graphics.drawImage(GameAssets.getImage(6), GameMidlet.screenWidth / 2, 80, 33);
                break;
            case 13:
                if (messageBox != null) {
                    messageBox.render(graphics);
                }
                chargeMeter.draw(graphics);
                break;
            case 14:
                textBox.paint(graphics);
                break;
            case 15:
                textBox.paint(graphics);
                TextDraw.drawText(65532, 2049670, graphics, "ＢＯＳＳ", 71 + Layout.textOffsets[0], 243 + Layout.textOffsets[1], 0);
                break;
            case 16:
                textBox.paint(graphics);
                break;
        }
        // The stack is painted from its end down to index 0, so the element at index 0 is painted
        // last and ends on top.
        for (int size = screens.size() - 1; size >= 0; size--) {
            ((Screen) screens.elementAt(size)).paint(graphics);
        }
    }

    private void updateObjects() {
        updateTimer();
        checkStart();
        // Each collection is walked from its end, so an element removed during its own update does
        // not shift the ones still to visit; handleInput runs only after everything has moved.
        for (int size = sprites.size() - 1; size >= 0; size--) {
            ((Fish) sprites.elementAt(size)).update();
        }
        for (int size = overlays.size() - 1; size >= 0; size--) {
            ((Actor) overlays.elementAt(size)).update();
        }
        for (int size = widgets.size() - 1; size >= 0; size--) {
            ((Renderable) widgets.elementAt(size)).update();
        }
        for (int size = buttons.size() - 1; size >= 0; size--) {
            ((game.effects.Actor) buttons.elementAt(size)).update();
        }
        for (int size = screens.size() - 1; size >= 0; size--) {
            ((Screen) screens.elementAt(size)).update();
        }
        handleInput();
    }

    private void renderSprites(Graphics graphics) {
        renderBackground(graphics);
        drawTimeBox(graphics, GameMidlet.screenWidth - 90, 2, 20);
        paintHud(graphics, 2, 2);
        drawProgressBar(graphics);
        // Sprites and overlays are clipped to the view; the clip then returns to the full screen
        // for the camera, buttons, widgets and hint.
        graphics.setClip(originX, originY, viewWidth, viewHeight);
        for (int size = sprites.size() - 1; size >= 0; size--) {
            ((Fish) sprites.elementAt(size)).render(graphics);
        }
        for (int size = overlays.size() - 1; size >= 0; size--) {
            ((Actor) overlays.elementAt(size)).render(graphics);
        }
        graphics.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
        camera.render(graphics);
        for (int size = buttons.size() - 1; size >= 0; size--) {
            ((game.effects.Actor) buttons.elementAt(size)).render(graphics);
        }
        for (int i = 0; i < widgets.size(); i++) {
            ((Renderable) widgets.elementAt(i)).render(graphics);
        }
        super.renderHint(graphics);
    }

    public void handleInput() {
        // While currentScreen returns a screen, that screen takes all the input and the step logic
        // is skipped.
        Screen currentScreen = currentScreen();
        if (currentScreen != null) {
            currentScreen.processInput();
            return;
        }
        switch (step) {
            case 0:
                if (introDone && checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                return;
            case 1:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                return;
            case 2:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                return;
            case 3:
                handleTap();
                return;
            case 4:
                if (checkSkip()) {
                    // A skip before the timer has spawned the enemies spawns them here.
                    if (stepTimer < 200) {
                        spawnEnemies();
                    }
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 5:
                handleTap();
                return;
            case 6:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 7:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 8:
                handleTap();
                // Step 8 reads the power keys inside handleTap and then clears the keys.
                if (GameMidlet.isKeyDown(2) || GameMidlet.isKeyDown(8)) {
                    GameMidlet.clearKeys();
                    return;
                }
                return;
            case 9:
                handleTap();
                return;
            case 10:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 11:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 12:
                handleTap();
                return;
            case 13:
                // Step 13 passes each frame's input to the charge meter; movement and firing
                // through handleTap are not read in this step.
                chargeMeter.fire();
                return;
            case 14:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 15:
                if (checkSkip()) {
                    nextStep();
                    GameMidlet.clearKeys();
                    return;
                }
                handleTap();
                return;
            case 16:
                // Only the two keys that checkSkip reads end the tutorial, and the done flag is
                // set before the screen changes.
                if (GameMidlet.isKeyDown(32) || GameMidlet.isKeyDown(16384)) {
                    GameState.tutorialDone = true;
                    GameMidlet.setScreen((byte) 16, (byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void handleTap() {
        // Left, right and fire are exclusive in that order, so one call does at most one of them;
        // movement uses isKeyPressed, while fire, power and menu use isKeyDown.
        boolean special = true;
        if (GameMidlet.isKeyPressed(16) || GameMidlet.isKeyPressed(4096)) {
            camera.moveLeft();
        } else if (GameMidlet.isKeyPressed(64) || GameMidlet.isKeyPressed(8192)) {
            camera.moveRight();
        } else if (GameMidlet.isKeyDown(16416)) {
            camera.fire();
        }
        if (step >= 8) {
            if (GameMidlet.isKeyDown(2)) {
                camera.powerUp();
                skipped = true;
            } else if (GameMidlet.isKeyDown(8)) {
                camera.powerDown();
                skipped = true;
            }
        }
        // Opening the menu pauses the screen and sets finished, which stops updateStepTimer from
        // counting.
        if (!GameMidlet.isKeyDown(65536) && GameMidlet.isKeyDown(32768)) {
            pushScreen(new MenuScreen());
            setPaused(true);
            finished = true;
        }
        // From step 12 on, key 1 calls openMenu. handleTap also runs in steps 14 and 15, where the
        // same key sends the tutorial back to step 13.
        if (step < 12 || !GameMidlet.isKeyDown(1)) {
            special = false;
        }
        if (special) {
            openMenu();
        }
    }

    private boolean checkSkip() {
        if (!showText) {
            return false;
        }
        // Callers clear the keys after a successful skip, and hiding the text keeps a held key
        // from skipping this step again.
        if (!GameMidlet.isKeyDown(32) && !GameMidlet.isKeyDown(16384)) {
            return false;
        }
        showText = false;
        return true;
    }

    private void paintHud(Graphics graphics, int x, int y) {
        graphics.setColor(65280);
        // The source region starts at two thirds of image 11's height, so this draws its bottom
        // third.
        ImageDraw.drawRegion(graphics, GameAssets.getImage(11), x - 2, y, 0, (GameAssets.getImage(11).getHeight() / 3) * 2, GameAssets.getImage(11).getWidth(), GameAssets.getImage(11).getHeight() / 3, 0);
        ImageDraw.drawNumber(graphics, GameAssets.getImage(12), score, x + Layout.iconOffsets[0], y + 2, 0, 20);
        // The second number starts after the score digits at 8 pixels each: a score of 250 gives x
        // + 32 + 24 + 5 = x + 61.
        int length = x + 32 + (String.valueOf(score).length() * 8) + 5;
        graphics.drawImage(GameAssets.getImage(38), Layout.iconOffsets[1] + length, y + 2, 0);
        // The target comes from config, while the score on its left grows as kills land.
        ImageDraw.drawNumber(graphics, GameAssets.getImage(12), config.targetScore, Layout.iconOffsets[2] + length, y + 2, 0, 20);
    }

    public boolean isPaused() {
        return false;
    }

    public void reset() {
        super.reset();
    }

    public void onSpriteState(Fish fish, Actor actor) {
        super.onSpriteState(fish, actor);
        // Each kill counts and adds the fish's points to the score that paintHud shows.
        kills++;
        score += fish.getPoints();
    }

    public void openMenu() {
        // Jumps straight to step 13 from any step and builds a fresh charge meter.
        setStep(13);
    }

    public boolean isLocked() {
        return true;
    }

    private void drawProgressBar(Graphics graphics) {
        // The loop stops one short of slotImageIds.length, so the last entry is never drawn here.
        for (int i = 0; i < GameAssets.slotImageIds.length - 1; i++) {
            drawSlot(graphics, i);
        }
    }

    /**
     * These static accessors let other classes in the package replace the message box and read or
     * set the score, which are otherwise private.
     */
    static Marquee setMessageBox(StoryScreen storyScreen, Marquee marquee) {
        storyScreen.messageBox = marquee;
        return marquee;
    }

    static int getScore(StoryScreen storyScreen) {
        return storyScreen.score;
    }

    static int setScore(StoryScreen storyScreen, int i) {
        storyScreen.score = i;
        return i;
    }
}
