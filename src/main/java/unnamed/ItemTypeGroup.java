/*
 * A mutable holder for a single int kind code.
 */
package unnamed;

/**
 * A kind code: a char's class (0..6), an item entry's kind or a buff's kind.
 */
public class ItemTypeGroup {
  public int kind;
}
