/*
 * Loads every line of items.txt into a table keyed by id when the class is first used; find looks
 * a template up by a short id.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The item templates, read from items.txt.
 */
public class ItemRegistry {
  public static Hashtable items = new Hashtable<>(); // id -> ItemInfo

  static {
    Vector lines = Game2.readLines("items.txt");
    for (int i = 0; i < lines.size(); i++) {
      // Splitting into at most 7 parts keeps the spaces in the description. E.g. "5 0 5 1 12 3
      // Iron helm" gives the description "Iron helm".
      String[] parts = ((String) lines.elementAt(i)).split("\\s+", 7);
      ItemInfo info = new ItemInfo();
      info.id = Integer.parseInt(parts[0]);
      info.type = Integer.parseInt(parts[1]);
      info.tier = Integer.parseInt(parts[2]);
      info.stackable = parts[3].equals("1");
      info.visualId = Short.parseShort(parts[4]);
      info.requiredLevel = Integer.parseInt(parts[5]);
      info.description = parts[6];
      items.put(info.id, info);
    }
  }

  public static ItemInfo find(short id) {
    // Widens to int so that the key boxes to an Integer, like the keys that were put; a Short key
    // would never match.
    return (ItemInfo) items.get((int) id);
  }
}
