/*
 * Shows two logo frames, first on white and then on black, for 20 ticks each, then drops the
 * images and switches to screen 1. tick advances the stage and paint draws it, both using the
 * shared GameMidlet.timer. As a separate thread, run makes a blocking SdkClient request for the
 * current StageController level, stores its result in StageController.finished, sends a report,
 * and then calls StageController.advance.
 */
package com.pelvalix;

import com.game.core.GameMidlet;
import com.pub.ImageDraw;
import com.pub.STA;
import com.pub.TextDraw;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sdk.client.SdkClient;

public class SplashScreen extends Thread {
    /**
     * Indexed by StageController.level, so the level must stay within 0 to 4.
     */
    public static int[] stageDurations = new int[]{40, 20, 20, 20, 20};
    private static Image logoImage = null;
    private static Image secondLogo = null;
    /**
     * 0 is the first logo, 1 the second, and 2 leaves the screen.
     */
    private static int stage = 0;

    public static void loadImages() {
        try {
            logoImage = Image.createImage("/uc/logo.png");
            secondLogo = Image.createImage("/uc/logo1.png");
        } catch (IOException e) {
            // On failure the trace is printed and the images that failed stay null.
            e.printStackTrace();
        }
    }

    public static void startSplash() {
        new SplashScreen().start();
    }

    public void run() {
        // Blocks this thread, not the caller of startSplash. For example, level 0 sends "01" and
        // duration 40.
        StageController.finished = SdkClient.request(GameMidlet.midlet, STA.channel, TextDraw.format(5, StageController.bonusIds[StageController.level]), "118", "32", "0" + (StageController.level + 1), "01", stageDurations[StageController.level]);
        SdkClient.report("20", 0);
        StageController.advance();
    }

    public static void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);

        switch (stage) {
            case 0:

                ImageDraw.fillScreen(graphics, 16777215);
                // Anchor 3 is HCENTER|VCENTER, which centres the logo on the screen.
                graphics.drawImage(logoImage, GameMidlet.screenWidth >> 1, GameMidlet.screenHeight >> 1, 3);
                break;
            case 1:
                ImageDraw.fillScreen(graphics, 0);
                graphics.drawImage(secondLogo, GameMidlet.screenWidth >> 1, GameMidlet.screenHeight >> 1, 3);
                break;
            default:

                break;
        }
    }

    public static void tick() {
        GameMidlet.timer++;

        switch (stage) {
            case 0:
            case 1:
                // Resetting the timer gives each logo exactly 20 ticks.
                if (GameMidlet.timer >= 20) {
                    GameMidlet.timer = 0;
                    stage++;
                }
                break;
            case 2:
                // Stage is not reset here, so it stays 2 after the screen changes.
                releaseImages();
                GameMidlet.setScreen((byte) 1, (byte) 0);
                break;
        }
    }

    private static void releaseImages() {
        logoImage = null;
        secondLogo = null;
    }
}
