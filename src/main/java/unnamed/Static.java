/*
 * Collects class ids in a shared Vector; a repeated id is added again.
 */
package unnamed;

import java.util.Vector;

public class Static {
  public static Vector classIds = new Vector<>(); // ids of the classes whose static set-up has run

  public static void regClass(int id) {
    classIds.addElement(id);
  }
}
