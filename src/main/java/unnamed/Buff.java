/*
 * Holds a buff's kind code and its amount.
 */
package unnamed;

/**
 * A running effect on a char.
 */
public class Buff {
  public ItemTypeGroup effect;
  public int amount;
}
