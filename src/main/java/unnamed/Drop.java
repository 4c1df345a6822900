/*
 * A bare holder for a position, with two public coordinates and no behaviour.
 */
package unnamed;

/**
 * An item lying on the ground.
 */
public class Drop {
  public int x, y;
}
