/*
 * Holds the plain bounds of one safe zone, filled by MapLoader.load.
 */
package unnamed;

/**
 * A safe-zone rectangle of the map, in world pixels, inclusive on all sides.
 */
public class Spawn {
  public int left, right, top, bottom;
}
