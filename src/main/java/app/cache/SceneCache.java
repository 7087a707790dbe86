/*
 * One static flag, rewritten by GameMidlet.step at every screen change.
 */
package app.cache;

/** Set by GameMidlet.setScreen: true keeps the game scene while another screen shows. */
public class SceneCache {
   public static boolean enabled;
}
