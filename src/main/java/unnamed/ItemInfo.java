/*
 * Holds the plain fields of an item template, which ItemRegistry fills from one line of items.txt.
 */
package unnamed;

/**
 * An item template, one instance per id. Types 0..11 are wear slots, 16 gold, 17 gems, 23..25
 * quest items.
 */
public class ItemInfo {
  public int id, type;
  public int tier; // the next tier's item has id tier + 1
  public boolean stackable;
  public short visualId; // sprite set index
  public int requiredLevel;
  public String description;
}
