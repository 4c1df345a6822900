/*
 * Pairs an option's kind with a 0/1 flag for whether it is active.
 */
package unnamed;

/**
 * An option line of an item.
 */
public class ItemEntry {
  public ItemTypeGroup spec;
  public int active; // 0 or 1
}
