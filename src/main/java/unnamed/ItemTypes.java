/*
 * Holds an NPC's position, state and template; clear empties the shared Game2.questTargets.
 */
package unnamed;

/**
 * An NPC. State 15 is hidden.
 */
public class ItemTypes {
  public int posX, posY, state;
  public ItemInfo info; // its template
  public Attachment attachment;

  /**
   * Called when a quest ends: no char is a quest target any more.
   */
  public static void clear() {
    Game2.questTargets.removeAllElements();
  }
}
