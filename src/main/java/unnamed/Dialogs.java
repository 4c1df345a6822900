/*
 * Holds static UI state shared across the game: a tick counter raised once per world tick, the
 * on/off switches, the view size and the one EffectManager that other classes reach through
 * getEffects.
 */
package unnamed;

/**
 * Shared UI state: the tick, the switches and the view size.
 */
public class Dialogs {
  public static int tick;
  public static boolean autoAttack, autoPickup; // buff regen, HP/MP bonus regen
  public static boolean noTerrain; // no terrain marks
  /**
   * These are copied once, when this class is first initialised, so later changes to Game2.viewW
   * or viewH are not seen here.
   */
  public static int viewWidth = Game2.viewW, viewHeight = Game2.viewH;
  private static EffectManager effects = new EffectManager();

  public static void tickAll() {
    tick++;
  }

  public static EffectManager getEffects() {
    return effects;
  }

  public static void reset() {
    Game2.getScreen().activeDialog = null;
    Game2.getScreen().activeMenu = null;
  }

  /**
   * Drops the running effects and popups.
   */
  public static void clearView() {
    effects.running.removeAllElements();
  }

  public static void centerOn(int x, int y) {
    // Puts (x, y) at the centre of the view. E.g. x 500 with a view width of 480 gives cameraX
    // 260.
    Game2.cameraX = x - viewWidth / 2;
    Game2.cameraY = y - viewHeight / 2;
  }

  public static void log(String text, int level) {
    System.out.println(text);
  }
}
