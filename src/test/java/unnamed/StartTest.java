/*
 * Runs Game2.tick twice on the World.reset data without a window, then paints the frame. The first
 * tick sends MOVE and ACTION and closes the open dialog, and the second sends nothing and leaves
 * main standing at 312.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Test;

public class StartTest {
  /**
   * The start's loop tick on the shipped map and data, without a window.
   */
  @Test
  public void firstTickInSafeZoneSendsMoveAndActionAndPaintsNamedCharOnGround() throws Exception {
    GameChar main = World.reset();
    assertEquals(1, main.state);
    Game2.getScreen().activeDialog = "x";
    Game2.tick();
    assertEquals("MOVE 360 312\nACTION\n", World.sent());
    assertNull(Game2.getScreen().activeDialog);
    Game2.tick();
    assertEquals("", World.sent());
    assertEquals(1, main.state);
    assertEquals(312, main.posY);
    assertTrue(main.isInView());

    BufferedImage image = new BufferedImage(Game2.viewW, Game2.viewH, BufferedImage.TYPE_INT_RGB);
    Game2.paintAll(new Painter(image.getGraphics()));
    // World position minus the view origin gives the char's screen pixel.
    int x = main.posX - Game2.viewX;
    int y = main.posY - Game2.viewY;
    assertEquals(0xc8c8c8, image.getRGB(x, y - 2) & 0xffffff); // the char's placeholder body
    assertTrue(World.count(image, x - 20, y - 52, x + 20, y - 40, 0xffffff) > 0); // its name
  }
}
