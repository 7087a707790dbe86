/*
 * Holds one shared int, outcome, that other classes read and write.
 */
package com.pub;

/** The payment SDK's asynchronous outcome (0, 1, ...); the stand-in SDK never sets it. */
public class Level {
    public static int outcome;
}
