/*
 * A mutable pair of public integer coordinates.
 */
package unnamed;

public class Point {
  public int x, y;

  /**
   * Both coordinates stay at zero.
   */
  public Point() {
  }

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
