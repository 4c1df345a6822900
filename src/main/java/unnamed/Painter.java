/*
 * Wraps a Graphics, turning int colours into Color objects, and exposes the Graphics as g for
 * callers that need translate.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws on a java.awt.Graphics. Colours are 0xRRGGBB.
 */
public class Painter {
  public Graphics g;

  public Painter(Graphics g) {
    this.g = g;
  }

  public void setColor(int rgb) {
    // new Color(int) ignores the top byte, so every colour is opaque.
    this.g.setColor(new Color(rgb));
  }

  public void fillRect(int x, int y, int w, int h) {
    this.g.fillRect(x, y, w, h);
  }

  public void drawRect(int x, int y, int w, int h) {
    this.g.drawRect(x, y, w, h);
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    this.g.drawLine(x1, y1, x2, y2);
  }

  /**
   * Copies a w x h region of the image at (sx, sy) to (x, y), mirrored left-right if asked.
   */
  public void drawRegion(Image image, int sx, int sy, int w, int h, int x, int y, boolean mirror) {
    if (mirror) {
      // Swapping the destination x corners makes drawImage flip the region horizontally.
      this.g.drawImage(image, x + w, y, x, y + h, sx, sy, sx + w, sy + h, null);
    } else {
      this.g.drawImage(image, x, y, x + w, y + h, sx, sy, sx + w, sy + h, null);
    }
  }

  /**
   * y is the text's baseline.
   */
  public void drawString(String text, int x, int y, Font font, int rgb) {
    this.setColor(rgb);
    this.g.setFont(font);
    this.g.drawString(text, x, y);
  }
}
