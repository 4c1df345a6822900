/*
 * Paints chars with World.paint, or a Painter on a BufferedImage, and reads the pixels back. It
 * checks body mirroring, the weapon and the dead or waiting sprites, the name and label rows, the
 * HP bar and its colours, the chat bubble, and the view and attack-zone tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

/**
 * Drawing a char. The sheet is plain grey, so sprites show as grey blocks.
 */
public class PaintTest {
  /**
   * getRGB results are masked with WHITE to drop the alpha byte before they are compared with
   * these colours.
   */
  static final int GREY = 0xc8c8c8, WHITE = 0xffffff;
  GameChar main;

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
  }

  /**
   * Returns the first row from the top that holds the colour anywhere, or -1.
   */
  private static int topRow(BufferedImage image, int rgb) {
    for (int y = 0; y < image.getHeight(); y++) {
      if (World.count(image, 0, y, image.getWidth(), y + 1, rgb) > 0) {
        return y;
      }
    }
    return -1;
  }

  @Test
  public void bodyIsMirroredWhenFacingLeft() {
    // The name is emptied so only the body is compared. Mirroring about posX 360 maps x to 719 -
    // x, so column 320 must match column 399.
    this.main.displayName = "";
    BufferedImage right = World.paint(this.main);
    this.main.facing = -1;
    BufferedImage left = World.paint(this.main);
    assertTrue(World.count(right, 320, 260, 400, 313, GREY) > 200);
    for (int x = 320; x < 400; x++) {
      for (int y = 260; y < 313; y++) {
        assertEquals(right.getRGB(x, y), left.getRGB(719 - x, y));
      }
    }
  }

  @Test
  public void weaponDeadAndWaitingSprites() {
    // The pixel at 362, 292 shows the grey body until item 4 fills equip slot 11 and something
    // else is drawn over it.
    assertEquals(GREY, World.paint(this.main).getRGB(362, 292) & WHITE);
    this.main.equipItems[11] = World.item(4, 1); // a thin weapon
    assertNotEquals(GREY, World.paint(this.main).getRGB(362, 292) & WHITE);

    // State 14 leaves nothing grey above y 299 but grey at 305. isDead leaves nothing above 288
    // but grey at 292, and a dead remote char draws nothing grey or white at all.
    this.main.state = 14;
    BufferedImage image = World.paint(this.main);
    assertEquals(0, World.count(image, 340, 260, 380, 299, GREY));
    assertEquals(GREY, image.getRGB(360, 305) & WHITE);

    this.main.state = 1;
    this.main.isDead = true;
    image = World.paint(this.main);
    assertEquals(0, World.count(image, 340, 260, 380, 288, GREY));
    assertEquals(GREY, image.getRGB(360, 292) & WHITE);

    GameChar chr = World.other(5, 200, 312);
    chr.isDead = true;
    image = World.paint(chr);
    assertEquals(0, World.count(image, 0, 0, 480, 320, GREY) + World.count(image, 0, 0, 480, 320, WHITE));
  }

  @Test
  public void nameAutoFightAndEscortLabels() {
    // Label rows are h high, starting 38 px above the feet. targetItem suppresses the name, mode 1
    // draws a label in that row, and playerNo -1 gets a label one row higher, which -2 does not.
    int h = ChatColor.lineFont.height();
    this.main.targetItem = World.mob(1, 100, 312);
    BufferedImage image = World.paint(this.main);
    assertEquals(0, World.count(image, 320, 250, 400, 312, WHITE)); // no name while targeting
    Game2.getScreen().mode = 1;
    image = World.paint(this.main);
    assertTrue(World.count(image, 320, 312 - 38 - h, 400, 312 - 37, WHITE) > 0); // auto-fight

    GameChar chr = World.other(-1, 200, 312); // escorted by main
    image = World.paint(chr);
    assertTrue(World.count(image, 160, 312 - 38 - 2 * h, 240, 312 - 38 - h, WHITE) > 0);
    chr.playerNo = -2;
    image = World.paint(chr);
    assertEquals(0, World.count(image, 160, 312 - 38 - 2 * h, 240, 312 - 38 - h, WHITE));
  }

  @Test
  public void targetedCharShowsItsHpBarAndChatBubble() {
    GameChar chr = World.other(5, 200, 312);
    chr.classInfo.kind = 1;
    this.main.targetChar = chr;
    chr.chatText = "hi";
    chr.chatStyle = 3;
    BufferedImage image = World.paint(chr);
    // Kind 1 takes the red HP colour, drawn 12 px left of and 41 px above the feet of the char
    // that main targets.
    assertEquals(0xff0000, image.getRGB(200 - 12, 312 - 41) & WHITE);
    int h = ChatColor.lineFont.height();
    // The bubble's top is two line heights plus 42 above the feet, and its left edge is half the
    // text width plus 2 left of the char.
    int chatTop = 312 - (42 + h + 1 + h - 1);
    int bubbleX = 200 - (ChatColor.textFont.textWidth("hi") / 2 + 2);
    assertEquals(GREY, image.getRGB(bubbleX, chatTop + 4) & WHITE);
  }

  @Test
  public void outOfViewNothingIsDrawn() {
    this.main.posX = 900;
    BufferedImage image = World.paint(this.main);
    assertEquals(480 * 320, World.count(image, 0, 0, 480, 320, 0));
  }

  @Test
  public void hpBarIsTwentySixPixelsWithAMinimumOfTwo() {
    // Half HP gives 5 red pixels and 1 of 200 still gives 1, while state 5 at full HP and HP above
    // max give none; row 12 is two below the y of 10 passed in.
    int[][] cases = {{50, 200, 1, 5}, {1, 200, 1, 1}, {100, 100, 5, 0}, {300, 100, 1, 0}};
    for (int[] c : cases) { // HP, max HP, state, red pixels inside the outline
      BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
      this.main.curHp = c[0];
      this.main.maxHp = c[1];
      this.main.state = c[2];
      this.main.paintHpBar(new Painter(image.getGraphics()), 10, 10);
      assertEquals(c[3], World.count(image, 0, 12, 40, 13, 0xff0000));
    }
  }

  @Test
  public void hpColourFollowsTheClassPairs() {
    // Colours pair by kind like getClassGroup: grey for 0 and 7, then one colour each for 1 and 2,
    // 3 and 4, and 5 and 6.
    int[] colours = {0x8b8b8b, 0xff0000, 0xff0000, 0x0080ff, 0x0080ff, 0x719563, 0x719563, 0x8b8b8b};
    for (int kind = 0; kind < colours.length; kind++) {
      this.main.classInfo.kind = kind;
      assertEquals(colours[kind], this.main.getHpColor());
    }
  }

  @Test
  public void viewAndAttackZoneEdges() {
    // posY up to Game2.viewH + 30 still counts as in view. The attack zone needs a y like 300
    // rather than 5 and a living char, and x -1 is out of view.
    this.main.posY = Game2.viewH + 30;
    assertTrue(this.main.isInView());
    this.main.posY++;
    assertFalse(this.main.isInView());
    this.main.posY = 5;
    assertTrue(this.main.isInView());
    assertFalse(GameChar.isInAttackZone(this.main));
    this.main.posY = 300;
    assertTrue(GameChar.isInAttackZone(this.main));
    this.main.isDead = true;
    assertFalse(GameChar.isInAttackZone(this.main));
    this.main.posX = -1;
    assertFalse(this.main.isInView());
  }

  @Test
  public void paintNameRisesForTheTargetedChar() {
    GameChar chr = World.other(5, 200, 312);
    BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
    chr.paintName(new Painter(image.getGraphics()));
    int top = topRow(image, WHITE);
    this.main.targetChar = chr;
    image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
    chr.paintName(new Painter(image.getGraphics()));
    assertEquals(top - 5, topRow(image, WHITE));
  }
}
