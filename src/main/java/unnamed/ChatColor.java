/*
 * Wraps a java.awt Font to measure and draw text through one shared FontRenderContext with an
 * identity transform, anti-aliasing and fractional metrics. Measurements round up to whole pixels,
 * so text boxes never come out a fraction too small.
 */
package unnamed;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Text colours and fonts.
 */
public class ChatColor {
  public static int nameColor = 0x00ffffff, chatColor = 0x00ffff80, busyColor = 0x00ff6040;
  private static FontRenderContext context = new FontRenderContext(null, true, true);
  public static ChatColor lineFont = new ChatColor(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
  public static ChatColor nameFont = new ChatColor(new Font(Font.SANS_SERIF, Font.BOLD, 11));
  public static ChatColor textFont = new ChatColor(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
  public static ChatColor infoFont = new ChatColor(new Font(Font.SANS_SERIF, Font.PLAIN, 10));

  public Font font;

  public ChatColor(Font font) {
    this.font = font;
  }

  public int height() {
    // The line height of a fixed sample string, rounded up so that stacked lines step by whole
    // pixels.
    return (int) Math.ceil(this.font.getLineMetrics("Ấg", context).getHeight());
  }

  public int textWidth(String text) {
    return (int) Math.ceil(this.font.getStringBounds(text, context).getWidth());
  }

  /**
   * align 2 centres the text on x, 0 starts it at x; y is the top of the text.
   */
  public void drawText(Painter gfx, String text, int x, int y, int align, int colour) {
    // Only 2 shifts x; every other align value leaves x as the left edge. E.g. a 40-pixel-wide
    // text at x 100 starts at 80.
    if (align == 2) {
      x -= this.textWidth(text) / 2;
    }
    // Painter.drawString takes a baseline, so the rounded-up ascent is added to the top y.
    gfx.drawString(text, x, y + (int) Math.ceil(this.font.getLineMetrics(text, context).getAscent()), this.font, colour);
  }
}
