/*
 * Paints a promotion screen that cycles through three entries. Each entry shows a title, a banner
 * image uncovered by shrinking black cells, a dot trail running around the banner frame, tab
 * indicators, arrow buttons and three slogan lines. All state is static and shared between paint
 * and handleInput. paint advances the animations and moves to the next entry after each lap of the
 * trail. handleInput changes the entry, opens its URL from an application property, or leaves the
 * screen. loadImages must run before paint, and on screens taller than 160 paint must run before
 * handleInput, because paint creates dotTrail and bannerImage.
 */
package com.pelvalix;

import app.GameState;

import com.game.core.GameMidlet;
import com.engine.res.ImageBank;
import com.pub.ImageDraw;
import com.pub.STA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    static Image bannerImage = null;
    static int bottomEdge = 0;
    /**
     * Current x of the scrolling strip drawn by drawScrollingBanner; it starts 34 px left of the
     * right edge and moves 2 px left per paint.
     */
    public static int bodyHeight = (GameMidlet.screenWidth - 34);

    /**
     * Sixteen [x, y] points, with index 0 as the head; created on the first tall-screen paint.
     */
    static int[][] dotTrail = null;
    static int dotDx = 0;
    static int dotDy = 0;
    public static boolean exitConfirmed = false;
    public static boolean frameCounter = false;
    static int leftEdge = 0;
    /**
     * Picks the right half of image 9 for the corner button, is passed to STA.openUrl, and decides
     * whether the last key in handleInput ends the application.
     */
    public static boolean hasExitMenu = false;
    private static ImageBank imageBank = null;
    /**
     * 1 after a left press and 2 after a right press, which shifts that arrow 5 px outward. paint
     * resets it to 0, so the nudge shows for one frame.
     */
    private static int pressDirection = 0;
    static int rightEdge = 0;

    /**
     * Selected entry, always 1 to 3; it indexes slogans[selectionIndex - 1], banner images 14 to
     * 16, and the "Tj<n>Url" property.
     */
    private static int selectionIndex = 1;
    private static String[][] slogans = new String[][]{new String[]{"火爆“水果忍者”", "，超强移植，正", "式登陆"}, new String[]{"真人明星语音，", "真实明星斗地主", "，非诚勿扰！"}, new String[]{"三国、塔防，缔", "造超视觉震撼的", "塔防游戏"}};
    static int topEdge = 0;
    public static final int cellWidth = GameMidlet.screenHeight > 160 ? 16 : 10;
    public static final int cellHeight = GameMidlet.screenHeight > 160 ? 16 : 10;
    /**
     * The quotient gets 1 added whenever it is nonzero. At screen height 240 with 16 px cells this
     * gives 120 / 16 + 1 = 8 columns.
     */
    public static final int visibleCols = ((GameMidlet.screenHeight < 320 ? 120 : 170) / cellWidth)
            + ((GameMidlet.screenHeight < 320 ? 120 : 170) / cellWidth == 0 ? 0 : 1);
    /**
     * At screen height 240 with 16 px cells this gives 50 / 16 + 1 = 4 rows.
     */
    public static final int visibleRows = ((GameMidlet.screenHeight < 320 ? 50 : 110) / cellHeight)
            + ((GameMidlet.screenHeight < 320 ? 110 : 50) / cellHeight == 0 ? 0 : 1);
    /**
     * Frames since the current entry was shown; it drives the cell reveal and is reset on each
     * entry change.
     */
    private static int tickCount = 0;
    private static int menuCursor = 0;
    boolean visible = true;

    private static void drawScrollingBanner(Graphics graphics, Image image, int x, int y, int width) {
        // Clips to a strip as tall as the image, draws it at bodyHeight, then restores the
        // full-screen clip so later drawing is not cut off. Once the image's right edge has passed
        // x = 0, it wraps back to the right screen edge.
        graphics.setClip(x, y, width, image.getHeight());
        graphics.setColor(16777215);
        graphics.drawImage(image, bodyHeight, y, 20);
        bodyHeight -= 2;
        if (bodyHeight < -image.getWidth()) {
            bodyHeight = GameMidlet.screenWidth;
        }
        graphics.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    public static void paint(Graphics graphics) {
        ImageDraw.fillScreen(graphics, 0);
        // select must come before drawSelected, which draws the chosen image; anchor 20 is
        // TOP|LEFT and 36 is BOTTOM|LEFT.
        imageBank.select(3);
        imageBank.drawSelected(graphics, 0, 0, 20);
        imageBank.select(2);
        imageBank.drawSelected(graphics, 0, GameMidlet.screenHeight, 36);

        if (GameMidlet.screenHeight >= 320) {
            graphics.drawImage(imageBank.select(6), GameMidlet.screenWidth - 1, GameMidlet.screenHeight - imageBank.imageHeight(2), 40);
            // Transform 2 is TRANS_MIRROR, so the left corner shows image 6 flipped horizontally.
            graphics.drawRegion(imageBank.select(6), 0, 0, imageBank.select(6).getWidth(), imageBank.select(6).getHeight(), 2, 1, GameMidlet.screenHeight - imageBank.imageHeight(3), 36);
            graphics.drawImage(imageBank.select(13), 1, 22, 17);
            graphics.drawImage(imageBank.select(13), GameMidlet.screenWidth - 1, 22, 24);
        }

        drawScrollingBanner(graphics, imageBank.select(19), 0, 5, GameMidlet.screenWidth);
        graphics.drawImage(imageBank.select(17), -16, -14, 20);
        graphics.drawImage(imageBank.select(10), 3, 3, 20);

        // Switches between the top and bottom halves of image 5 every 5 frames. frameCount % 10
        // from 0 to 4 picks the top half, and 5 to 9 the bottom.
        int frameOffset = (GameMidlet.frameCount % 10 < 5) ? 0 : imageBank.imageHeight(5) / 2;
        ImageDraw.drawRegion(graphics, imageBank.select(5), 0, frameOffset, imageBank.imageWidth(5), imageBank.imageHeight(5) / 2, 0, 0, GameMidlet.screenHeight, 36);

        if (GameMidlet.screenHeight > 160) {
            // The same 5-frame cycle bobs these images by 2 px.
            graphics.drawImage(imageBank.select(11), 1 + (GameMidlet.frameCount % 10 < 5 ? 0 : 2), GameMidlet.screenHeight - 7, 36);
            graphics.drawImage(imageBank.select(7), 21, (GameMidlet.screenHeight - 6) + (GameMidlet.frameCount % 10 < 5 ? 0 : 2), 36);
        } else {
            graphics.drawImage(imageBank.select(7), 2, (GameMidlet.screenHeight - 6) + (GameMidlet.frameCount % 10 < 5 ? 0 : 2), 36);
        }

        // Image 9 holds two halves side by side; hasExitMenu picks the right one. Anchor 40 is
        // BOTTOM|RIGHT.
        ImageDraw.drawRegion(graphics, imageBank.select(9), hasExitMenu ? imageBank.imageWidth(9) / 2 : 0, 0, imageBank.imageWidth(9) / 2, imageBank.imageHeight(9), 0, GameMidlet.screenWidth - 4, GameMidlet.screenHeight - 4, 40);

        // Top of the title, stepped by screen height. For example, height 240 gives 22 + 15 - 3 =
        // 34, and height 160 gives 22 + 5 - 3 + 10 = 34.
        int startY = 22 + (GameMidlet.screenHeight > 360 ? 150 : (GameMidlet.screenHeight > 320 ? 30 : (GameMidlet.screenHeight > 220 ? 15 : 5))) - 3 - 0 + (GameMidlet.screenHeight == 160 ? 10 : 0);

        // Title for the selected entry; an index outside 1 to 3 yields an empty string.
        final String title = selectionIndex == 1
                ? GameMidlet.screenWidth > 128 ? "\u6c34\u679c\u5fcd\u8005-\u6b63\u5f0f\u7248" : "\u6c34\u679c\u5fcd\u8005-\u6b63\u5f0f\u7248"
                : (selectionIndex == 2 ? (GameMidlet.screenWidth > 128 ? "\u65b0\u660e\u661f\u6597\u5730\u4e3b2012" : "\u65b0\u660e\u661f\u6597\u5730\u4e3b2012")
                : (selectionIndex == 3 ? (GameMidlet.screenWidth > 128 ? "\u4e09\u56fd\u5854\u9632-\u9b4f\u56fd\u4f20" : "\u4e09\u56fd\u5854\u9632-\u9b4f\u56fd\u4f20") : ""));

        graphics.setColor(10066329);
        graphics.drawString(title, GameMidlet.screenWidth / 2, startY, 17);

        // Moves below the title by one font height plus the same height-based gap.
        startY += (GameMidlet.fontHeight + (GameMidlet.screenHeight > 360 ? 150 : (GameMidlet.screenHeight > 320 ? 30 : (GameMidlet.screenHeight > 220 ? 15 : 5))));

        if (GameMidlet.screenHeight > 160) {
            // Entries 1 to 3 map to images 14 to 16, drawn centred (anchor TOP|HCENTER).
            bannerImage = imageBank.select(14 + (selectionIndex - 1));
            graphics.drawImage(bannerImage, GameMidlet.screenWidth / 2, startY, 17);
            graphics.setColor(0);

            // Black cells over the banner shrink away diagonally as tickCount grows.
            for (int i = 0; i < visibleCols; ++i) {
                for (int j = 0; j < visibleRows; ++j) {
                    // A cell's side is i + j + cell size - tickCount + 3, capped at the cell size.
                    // Cells with a negative side are skipped, so the reveal spreads from the
                    // top-left corner. For example, with 16 px cells and tickCount 20, cell (0, 0)
                    // gives -1 and is gone, while i + j = 5 gives a 4x4 square.
                    int sizeX = i + j + cellWidth - tickCount + 3;
                    int sizeY = i + j + cellHeight - tickCount + 3;

                    if (sizeX >= 0 && sizeY >= 0) {
                        if (sizeX > cellWidth) sizeX = cellWidth;
                        if (sizeY > cellHeight) sizeY = cellHeight;

                        // (cell - size) >> 1 centres the shrunken square inside its cell.
                        graphics.fillRect(((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) + i * cellWidth + ((cellWidth - sizeX) >> 1),
                                startY + j * cellHeight + ((cellHeight - sizeY) >> 1), sizeX, sizeY);
                    }
                }
            }

            // Narrow screens reveal twice as fast.
            if (GameMidlet.screenWidth > 208) {
                ++tickCount;
            } else {
                tickCount += 2;
            }

            // Runs once. It fixes the frame edges 3 px outside the current banner and the current
            // startY, and stacks all sixteen points at the top-left corner.
            if (dotTrail == null) {
                dotTrail = new int[16][2];
                dotDx = 0;
                dotDy = 2;
                leftEdge = ((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 3;
                topEdge = startY - 3;
                rightEdge = ((GameMidlet.screenWidth + bannerImage.getWidth()) / 2);
                bottomEdge = (startY + bannerImage.getHeight());

                for (int i = 0; i < dotTrail.length; ++i) {
                    dotTrail[i][0] = ((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 3;
                    dotTrail[i][1] = startY - 3;
                }
            }

            // A dot trail runs around the banner frame; each full lap switches to the next game.
            int idx;
            // Two steps per paint, so the head moves 4 px per frame.
            for (idx = 0; idx < 2; idx++) {
                // The path runs down the left side, right along the bottom, up the right side and
                // left along the top. The second if-block runs after the first, so a bottom or
                // right corner overrides a turn set by the top-left checks.
                if (dotTrail[0][0] < leftEdge + 2 && dotTrail[0][1] < topEdge + 10) {
                    dotDx = 0;
                    dotDy = 2;
                } else if (dotTrail[0][1] <= topEdge && dotTrail[0][0] < rightEdge + 10) {
                    dotDx = -2;
                    dotDy = 0;
                }

                if (dotTrail[0][0] >= rightEdge && dotTrail[0][1] > bottomEdge - 10) {
                    dotDx = 0;
                    dotDy = -2;
                } else if (dotTrail[0][1] >= bottomEdge && dotTrail[0][0] > leftEdge - 10) {
                    dotDx = 2;
                    dotDy = 0;
                }
                dotTrail[0][0] += dotDx;
                dotTrail[0][1] += dotDy;

                // Copies from the tail forward so each point takes the old position of the one
                // ahead before that value is overwritten.
                for (int i = dotTrail.length - 1; i >= 1; i--) {
                    dotTrail[i][0] = dotTrail[i - 1][0];
                    dotTrail[i][1] = dotTrail[i - 1][1];
                }

                // The tail's position decides how much of the frame is painted solid behind the
                // trail: part of the left bar, then the full left bar and part of the bottom, then
                // the right side, then the top.
                if (dotTrail[dotTrail.length - 1][0] == leftEdge) {
                    graphics.setColor(16737843);
                    graphics.fillRect(leftEdge, topEdge, 2, dotTrail[dotTrail.length - 1][1] - topEdge);
                } else if (dotTrail[dotTrail.length - 1][1] == bottomEdge + 1) {
                    graphics.setColor(16737843);
                    graphics.fillRect(leftEdge, topEdge, 2, bottomEdge + 1 - topEdge);
                    graphics.fillRect(leftEdge, bottomEdge + 1, dotTrail[dotTrail.length - 1][0] - leftEdge, 2);
                } else if (dotTrail[dotTrail.length - 1][0] == rightEdge + 1) {
                    graphics.setColor(16737843);
                    graphics.fillRect(leftEdge, topEdge, 2, bottomEdge + 1 - topEdge);
                    graphics.fillRect(leftEdge, bottomEdge + 1, rightEdge + 3 - leftEdge, 2);
                    graphics.fillRect(rightEdge + 1, dotTrail[dotTrail.length - 1][1], 2, bottomEdge + 1 - dotTrail[dotTrail.length - 1][1]);
                } else if (dotTrail[dotTrail.length - 1][1] == topEdge) {
                    graphics.setColor(16737843);
                    graphics.fillRect(leftEdge, topEdge, 2, bottomEdge + 1 - topEdge);
                    graphics.fillRect(leftEdge, bottomEdge + 1, rightEdge + 3 - leftEdge, 2);
                    graphics.fillRect(rightEdge + 1, topEdge, 2, bottomEdge + 1 - topEdge);
                    graphics.fillRect(dotTrail[dotTrail.length - 1][0], topEdge, rightEdge + 3 - dotTrail[dotTrail.length - 1][0], 2);
                }

                for (int i = 0; i < dotTrail.length; ++i) {
                    // Color steps every two points. The head gets 16737843 + 8 * 4864, and the
                    // last two points get the base 16737843.
                    graphics.setColor(16737843 + (dotTrail.length - i) / 2 * 4864);
                    graphics.fillRect(dotTrail[i][0], dotTrail[i][1], 2, 2);
                }

                // While the head is within 18 px after the left edge on the top side, at the end
                // of a lap, a white double outline flashes around the banner.
                if (dotTrail[0][0] >= leftEdge + 2 && dotTrail[0][0] <= leftEdge + 20 && dotTrail[0][1] < topEdge + 10) {
                    graphics.setColor(16777215);
                    graphics.drawRect(((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 2, startY - 2, bannerImage.getWidth() + 1 + 2, bannerImage.getHeight() + 1 + 2);
                    graphics.drawRect(((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 3, startY - 3, (bannerImage.getWidth() + 5), (bannerImage.getHeight() + 5));
                }

                // Reaching leftEdge + 2 on the top completes a lap: the selection moves on
                // cyclically (3 wraps to 1) and the reveal restarts.
                if (dotTrail[0][0] == leftEdge + 2 && dotTrail[0][1] < topEdge + 10) {
                    selectionIndex = selectionIndex == 3 ? 1 : selectionIndex + 1;
                    tickCount = 0;
                }
            }

            graphics.setColor(16777215);
            // White strip behind three 17x8 tabs spaced 18 px apart at the banner's lower left;
            // the selected tab is red and gets image 18 above it.
            graphics.fillRect(leftEdge + 2, bottomEdge - 10, 56, 10);
            Image iconImage = imageBank.select(12);

            for (int i = 0; i < 3; ++i) {
                if (selectionIndex - 1 == i) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(3355443);
                }

                graphics.fillRect(leftEdge + i * 18 + 4, bottomEdge - 9, 17, 8);
                if (selectionIndex - 1 == i) {
                    graphics.drawImage(imageBank.select(18), (leftEdge + i * 18 + 10), bottomEdge - 9, 36);
                }
                // Image 12 holds 4x5 glyphs side by side; tab i uses the glyph starting at x = i *
                // 4.
                ImageDraw.drawRegion(graphics, iconImage, leftEdge + i * 18 + 10, bottomEdge - 7, i * 4, 0, 4, 5, 20);
            }

            graphics.setColor(16777215);
            graphics.drawRect(((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 1, startY - 1, bannerImage.getWidth() + 1, bannerImage.getHeight() + 1);
            graphics.drawRect(((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 4, startY - 4, bannerImage.getWidth() + 7, bannerImage.getHeight() + 7);
            // Arrows sit 5 px outside the banner, centred on it vertically (anchor 10 is
            // VCENTER|RIGHT, 6 is VCENTER|LEFT).
            drawArrowButton(graphics, (GameMidlet.screenWidth - bannerImage.getWidth()) / 2 - 5, (GameMidlet.screenWidth + bannerImage.getWidth()) / 2 + 5, startY + bannerImage.getHeight() / 2, 10, 6);
            // Advances past image 14's height for every entry, then adds a gap before the slogans.
            startY += (imageBank.select(14).getHeight() + (GameMidlet.screenHeight >= 220 ? 15 : 5));

        } else if (GameMidlet.screenHeight > 128) {
            graphics.drawRegion(imageBank.select(12), 20, 0, 4, 5, 0, GameMidlet.screenWidth >> 1, (GameMidlet.screenHeight - 30) - 2, 33);
            graphics.drawRegion(imageBank.select(12), 8, 0, 4, 5, 0, (GameMidlet.screenWidth >> 1) + 8, (GameMidlet.screenHeight - 30) - 2, 33);
            graphics.drawRegion(imageBank.select(12), (selectionIndex - 1) * 4, 0, 4, 5, 0, ((GameMidlet.screenWidth >> 1) - 8), (GameMidlet.screenHeight - 30) - 2, 33);
            drawArrowButton(graphics, ((GameMidlet.screenWidth - 15) / 2) - 20, ((GameMidlet.screenWidth + 15) / 2) + 20, GameMidlet.screenHeight - 35, 10, 6);
        } else {
            // The smallest screens show only the arrows, at mid-height near the sides.
            drawArrowButton(graphics, 16, GameMidlet.screenWidth - 16, GameMidlet.screenHeight / 2, 10, 6);
        }

        // Slogan lines are drawn centred under whatever was drawn last.
        for (int num = 0; num < 3; num++) {
            graphics.setColor(16777215);
            graphics.drawString(slogans[selectionIndex - 1][num], GameMidlet.screenWidth / 2, startY, 17);
            startY += GameMidlet.fontHeight + (GameMidlet.screenHeight > 220 ? 5 : 2);
        }


        // Cleared here so the arrow press nudge lasts for this one paint.
        pressDirection = 0;
    }

    protected static void drawArrowButton(Graphics graphics, int leftX, int rightX, int y, int leftAnchor, int rightAnchor) {
        // Image 1 is the left arrow as is and the right arrow rotated 180 degrees (transform 3).
        // The halves of image 0 sit 5 px further out beside them, and the pressed side is shifted
        // 5 px outward.
        graphics.drawImage(imageBank.select(1), leftX - (pressDirection == 1 ? 5 : 0), y, leftAnchor);
        graphics.drawRegion(imageBank.select(1), 0, 0, imageBank.select(1).getWidth(), imageBank.select(1).getHeight(), 3, rightX + (pressDirection == 2 ? 5 : 0), y, rightAnchor);
        graphics.drawRegion(imageBank.select(0), 0, 0, imageBank.select(0).getWidth() / 2, imageBank.select(0).getHeight(), 0, (leftX - (pressDirection == 1 ? 5 : 0)) - 5, y, leftAnchor);
        graphics.drawRegion(imageBank.select(0), imageBank.select(0).getWidth() / 2, 0, imageBank.select(0).getWidth() / 2, imageBank.select(0).getHeight(), 0, (rightX + (pressDirection == 2 ? 5 : 0)) + 5, y, rightAnchor);
    }

    public static void handleInput() {
        // The key masks are tested in order and only the first match in this chain acts. Left
        // wraps 1 to 3 and right wraps 3 to 1.
        if (GameMidlet.isKeyPressed(4112)) {
            selectionIndex = selectionIndex == 1 ? 3 : selectionIndex - 1;
            pressDirection = 1;

            if (GameMidlet.screenHeight > 160) {
                // Only the head jumps back to the top-left corner; the other points move up behind
                // it over the next frames. This needs dotTrail and bannerImage from an earlier
                // paint.
                dotTrail[0][0] = ((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 3;
                dotTrail[0][1] = topEdge;
                dotDx = 0;
                dotDy = 2;
                tickCount = 0;
            }
        } else if (GameMidlet.isKeyPressed(8256)) {
            selectionIndex = selectionIndex == 3 ? 1 : selectionIndex + 1;
            pressDirection = 2;
            if (GameMidlet.screenHeight > 160) {
                dotTrail[0][0] = ((GameMidlet.screenWidth - bannerImage.getWidth()) / 2) - 3;
                dotTrail[0][1] = topEdge;
                dotDx = 0;
                dotDy = 2;
                tickCount = 0;
            }
        } else if (GameMidlet.isKeyPressed(32768)) {
            // Reads the URL from the application property "Tj" + selectionIndex + "Url"; for
            // example, entry 2 reads "Tj2Url".
            STA.openUrl(GameMidlet.midlet.getAppProperty("Tj" + selectionIndex + "Url"), hasExitMenu);
        } else if (GameMidlet.isKeyPressed(65536)) {
            // Either way the images are released and the screen changes, even right after
            // notifyDestroyed.
            if (hasExitMenu) {
                GameState.save(); // notifyDestroyed does not call destroyApp
                GameMidlet.midlet.notifyDestroyed();
            } else {
                exitConfirmed = false;
            }
            imageBank.release();
            GameMidlet.setScreen((byte) 4, (byte) 0);
        }

        // A separate if, so this mask is checked even when an earlier branch already acted in the
        // same call.
        if (GameMidlet.isKeyPressed(16416)) {
            STA.openUrl(GameMidlet.midlet.getAppProperty("Tj" + selectionIndex + "Url"), hasExitMenu);
        }
    }

    public static void onLeave() {
        GameMidlet.setScreen((byte) 123, (byte) 0);
    }

    public static void loadImages() {
        // imageBank starts null, so this must run before paint or drawArrowButton.
        imageBank = ImageBank.load("more_game", -1);
    }

}
