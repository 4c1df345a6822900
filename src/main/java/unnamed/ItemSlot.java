/*
 * Holds one item instance and its option entries. canEquip reads the template, so info must be set
 * before it is called.
 */
package unnamed;

import java.util.Vector;

/**
 * An item in a slot.
 */
public class ItemSlot {
  public ItemInfo info;
  public int count;
  public int slot;
  public int status; // 3 in bag, 4 in box, 5 worn
  public boolean equipped, locked;
  public int level;
  public int classGroup;
  public Vector entries = new Vector<>(); // ItemEntry

  /**
   * Wear types 0..11 fit the 12 equip slots, and main's level must meet the item's.
   */
  public boolean canEquip() {
    return this.info.type >= 0 && this.info.type < 12 && GameChar.getMain().level >= this.info.requiredLevel;
  }
}
