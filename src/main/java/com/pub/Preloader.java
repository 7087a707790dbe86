/*
 * Start-up hooks: prepare asks the VM for a garbage collection, and load does nothing.
 */
package com.pub;

/** Start-up hooks. Nothing is loaded ahead: GameAssets loads each screen's assets as it opens. */
public class Preloader {
    /** Frees what an earlier run left behind. */
    public static void prepare() {
        System.gc();
    }

    public static void load() {
    }
}
