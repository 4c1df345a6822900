/*
 * Loads the sheet and a table of regions when the class is first used. draw looks up an image id's
 * region, shifts the point by the anchor bits, and copies the region through Painter.drawRegion.
 */
package unnamed;

import java.awt.Image;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * Draws frames of the sprite sheet. The art is missing: sprites.png is a blank placeholder sheet,
 * and frames.txt gives every drawn image id a region of it.
 */
public class SpriteDrawer {
  public static int[][] frameTable; // per image id: id, x, y, width, height
  public static Image sheet;

  static {
    try {
      sheet = ImageIO.read(SpriteDrawer.class.getResource("sprites.png"));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Vector lines = Game2.readLines("frames.txt");
    int[][] rows = new int[lines.size()][];
    int maxId = 0;
    for (int i = 0; i < rows.length; i++) {
      rows[i] = Game2.ints((String) lines.elementAt(i));
      maxId = Math.max(maxId, rows[i][0]);
    }
    // Indexed by id and sized to the largest id, so ids that are not listed stay null.
    frameTable = new int[maxId + 1][];
    for (int i = 0; i < rows.length; i++) {
      // The whole parsed row is kept, so column 0 repeats the id.
      frameTable[rows[i][0]] = rows[i];
    }
  }

  /**
   * transform 0 draws as is, 2 mirrored left-right. Anchor bits: 1 centred on x, 2 centred on y,
   * 4 left, 8 right (x is the right edge), 16 top, 32 bottom (y is the bottom edge); 0 is top-left.
   */
  public static void draw(Painter gfx, int imageId, int x, int y, int transform, int anchor) {
    int[] row = frameTable[imageId];
    int w = row[3];
    int h = row[4];
    // Centring wins over 8, and vertical centring over 32. Anchors 4 and 16 need no shift, because
    // x and y already are the left and top edges. E.g. anchor 3 with a 20x30 frame shifts the
    // point by -10 and -15.
    if ((anchor & 1) != 0) {
      x -= w / 2;
    } else if ((anchor & 8) != 0) {
      x -= w;
    }
    if ((anchor & 2) != 0) {
      y -= h / 2;
    } else if ((anchor & 32) != 0) {
      y -= h;
    }
    gfx.drawRegion(sheet, row[1], row[2], w, h, x, y, transform == 2);
  }
}
