/*
 * apply queues a set of lines; updateAll ages them once per tick and drops them on the sixth call
 * after apply. paintAll draws each set from its origin to every one of its points, in the set's
 * colour and in world coordinates.
 */
package unnamed;

import java.util.Vector;

/**
 * The multi-target hit: lines from the first target to each other one, shown for a few ticks.
 */
public class Spread {
  public static Vector running = new Vector<>();
  public Vector points; // Point
  public Point origin;
  public int colour, life;

  public static void apply(Vector points, Point origin, boolean flag, int colour) {
    Spread spread = new Spread();
    spread.points = points;
    spread.origin = origin;
    spread.colour = colour;
    // Six ticks at 50 ms is about 0.3 s.
    spread.life = 6;
    running.addElement(spread);
  }

  public static void updateAll() {
    // Walks backwards so that removals do not shift elements not yet visited.
    for (int i = running.size() - 1; i >= 0; i--) {
      if (--((Spread) running.elementAt(i)).life <= 0) {
        running.removeElementAt(i);
      }
    }
  }

  public static void paintAll(Painter gfx) {
    for (int i = 0; i < running.size(); i++) {
      Spread spread = (Spread) running.elementAt(i);
      gfx.setColor(spread.colour);
      for (int j = 0; j < spread.points.size(); j++) {
        Point p = (Point) spread.points.elementAt(j);
        // The points Vector is the caller's own, not a copy, so later changes to it show in the
        // drawing.
        gfx.drawLine(spread.origin.x, spread.origin.y, p.x, p.y);
      }
    }
  }
}
