/*
 * Holds one shared boolean, ready, that other classes set and read.
 */
package state;

/** Set by the payment SDK when its asynchronous answer is in; the stand-in SDK never sets it. */
public class Flags {
    public static boolean ready;
}
