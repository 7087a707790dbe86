/*
 * Opens a link through the MIDlet's platform request and can then end the app, saving game state
 * first.
 */
package com.pub;

import app.GameState;

import com.game.core.GameMidlet;

/** Platform links. */
public class STA {
    /** The sales channel, read from the JAD. */
    public static String channel;

    /** Opens url (if any) through the platform, then quits when exit is set. */
    public static void openUrl(String url, boolean exit) {
        try {
            if (url != null && url.length() > 0) {
                GameMidlet.midlet.platformRequest(url);
            }
        } catch (Exception e) {
            // no browser: nothing to open
        }
        // Saving comes before notifyDestroyed so progress is stored before the MIDlet ends.
        if (exit) {
            GameState.save();
            GameMidlet.midlet.notifyDestroyed();
        }
    }
}
