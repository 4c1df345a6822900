/*
 * Holds the one current map as static state. load replaces the size, the ids, the safe zones and
 * the flag grid from a text file. The tile queries find a pixel's tile by integer division by
 * tileSize. A query outside the map reads 0, and writes there are ignored.
 */
package unnamed;

import java.util.Vector;

/**
 * The current map: a grid of tile flags. 2 ground (stood on at the tile's top edge), 4 wall on
 * the right, 8 wall on the left, 64 water, 512/1024 terrain marks, 2048 deadly, 8192 ceiling.
 */
public class MapLoader {
  public static int tileSize = 24;
  public static int width, mapHeight; // pixels
  public static int mapId, mapType;
  public static Vector spawns = new Vector<>(); // Spawn: the safe zones
  public static int[][] flags; // [row][column]

  static {
    load("map.txt");
  }

  /**
   * Reads a map file: columns, rows, id and type; "z left right top bottom" lines for the safe
   * zones; then the rows of tile flags.
   */
  public static void load(String name) {
    Vector lines = Game2.readLines(name);
    int[] head = Game2.ints((String) lines.elementAt(0));
    // Sizes are given in tiles and stored in pixels. E.g. 40 columns give a width of 960.
    width = head[0] * tileSize;
    mapHeight = head[1] * tileSize;
    mapId = head[2];
    mapType = head[3];
    flags = new int[head[1]][];
    // A new Vector replaces the old zones, so each load starts with none.
    spawns = new Vector<>();
    int row = 0;
    for (int i = 1; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      if (line.startsWith("z")) {
        int[] v = Game2.ints(line.substring(1).trim());
        Spawn spawn = new Spawn();
        spawn.left = v[0];
        spawn.right = v[1];
        spawn.top = v[2];
        spawn.bottom = v[3];
        spawns.addElement(spawn);
      } else {
        // Every line that is not a zone line becomes the next grid row, in file order.
        flags[row++] = Game2.ints(line);
      }
    }
  }

  private static boolean inMap(int x, int y) {
    // Negative coordinates must be rejected here, because integer division would round them toward
    // zero into row or column 0.
    return x >= 0 && y >= 0 && x < width && y < mapHeight;
  }

  /**
   * The flags of the tile holding pixel (x, y); 0 outside the map.
   */
  public static int tileFlags(int x, int y) {
    return inMap(x, y) ? flags[y / tileSize][x / tileSize] : 0;
  }

  public static boolean hasFlag(int x, int y, int flag) {
    return (tileFlags(x, y) & flag) != 0;
  }

  public static void setFlag(int x, int y, int flag) {
    if (inMap(x, y)) {
      flags[y / tileSize][x / tileSize] |= flag;
    }
  }

  public static void clearFlag(int x, int y, int flag) {
    if (inMap(x, y)) {
      flags[y / tileSize][x / tileSize] &= ~flag;
    }
  }

  public static int tileFloor(int v) {
    // floorDiv rounds negative values down: -5 gives -24, not 0.
    return Math.floorDiv(v, tileSize) * tileSize;
  }

  public static int tileTop(int v) {
    // The same as tileFloor: the top edge of the tile that holds v.
    return tileFloor(v);
  }
}
