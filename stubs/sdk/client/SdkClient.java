package sdk.client;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS payment SDK, which cannot be had here. It sends no message and
 * charges nothing: every request answers unpaid after about a second, unless a test has set paid.
 */
public class SdkClient {
    /** The answer request gives. Only tests set it; the game never does. */
    public static boolean paid;

    /** Asks to buy item at billing point for price; blocks about a second, true when paid. */
    public static boolean request(MIDlet midlet, String channel, String item, String game, String company,
            String point, String version, int price) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // answer at once
        }
        return paid;
    }

    /** Usage report to the SDK's server: nothing to send here. */
    public static void report(String event, int value) {
    }
}
