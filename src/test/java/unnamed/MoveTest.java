/*
 * Steps the main char and remote chars through update against flags set with MapLoader. It checks
 * the movement states, the MOVE lines sent to the server (read back with World.sent), clamping to
 * the map, and the step queue that moveTo fills for remote chars. The last test paints a remote
 * char to check when its name is hidden.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

/**
 * The own char on the map, its sync with the server, remote chars' paths, names.
 */
public class MoveTest {
  GameChar main;

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
  }

  private void update(int ticks) {
    for (int i = 0; i < ticks; i++) {
      this.main.update();
    }
  }

  @Test
  public void runSlowsToIdleAndSendsWhereItStopped() throws Exception {
    this.main.state = 2;
    this.main.velX = 4;
    // From x 360 the run ends 10 px on, which fits a speed of 4 losing one per tick (4 + 3 + 2 +
    // 1). The camera follows as posX minus Game2.offsetX.
    this.update(5);
    assertEquals(1, this.main.state);
    assertEquals(370, this.main.posX);
    assertEquals("MOVE 370 312\n", World.sent());
    assertEquals(370 - Game2.offsetX, Game2.cameraX);
  }

  @Test
  public void wallsStopARunAtTheTileEdgeAndWaterHalvesIt() {
    // A wall flagged at x 384 stops a rightward run 11 px short of it. One flagged at 320 and met
    // moving left stops the char 11 px past 336. Water flag 64 halves velX 8 to a 4 px step.
    MapLoader.setFlag(384, 300, 4);
    this.main.state = 2;
    this.main.velX = 10;
    this.update(2);
    assertEquals(384 - 11, this.main.posX);

    MapLoader.setFlag(320, 300, 8);
    this.main.posX = 360;
    this.main.facing = -1;
    this.main.state = 2;
    this.main.velX = -10;
    this.update(2);
    assertEquals(336 + 11, this.main.posX);

    MapLoader.setFlag(360, 300, 64);
    this.main.posX = 360;
    this.main.facing = 1;
    this.main.state = 2;
    this.main.velX = 8;
    this.update(1);
    assertEquals(364, this.main.posX);
  }

  @Test
  public void walkingOffGroundFallsAndLandsOnATileEdge() throws Exception {
    // With the ground flag cleared at x 390, a 6 px step from 380 leaves the ground at 386,
    // switches to state 4 and reports that point. A drop from y 250 then lands on 312 within 15
    // ticks and reports it too.
    MapLoader.clearFlag(390, 312, 2);
    this.main.posX = 380;
    this.main.state = 2;
    this.main.velX = 6;
    this.update(1);
    assertEquals(4, this.main.state);
    assertEquals("MOVE 386 312\n", World.sent());

    this.main.posX = 360;
    this.main.posY = 250;
    this.main.velX = 0;
    this.main.velY = 0;
    this.update(15);
    assertEquals(1, this.main.state);
    assertEquals(312, this.main.posY);
    assertEquals("MOVE 360 312\n", World.sent());

    this.main.posY = MapLoader.mapHeight - 4; // the map's bottom is a floor
    this.main.state = 4;
    this.update(1);
    assertEquals(1, this.main.state);
  }

  @Test
  public void jumpTurnsToFallAtItsApexOrUnderACeiling() throws Exception {
    // A jump at velY -3 rises 6 px in three ticks (3 + 2 + 1) before turning to state 4. Under a
    // ceiling flag at y 270, a -6 jump turns after one 6 px step.
    this.main.state = 3;
    this.main.velY = -3;
    this.update(3);
    assertEquals(4, this.main.state);
    assertEquals("MOVE 360 306\n", World.sent());

    this.main.posY = 312;
    MapLoader.setFlag(360, 270, 8192);
    this.main.state = 3;
    this.main.velY = -6;
    this.update(1);
    assertEquals(4, this.main.state);
    assertEquals(306, this.main.posY);
  }

  @Test
  public void waterDeadlyTilesAndTheMapBottom() {
    MapLoader.setFlag(360, 340, 64); // deep water: a fast fall goes in
    this.main.posY = 338;
    this.main.state = 4;
    this.main.velY = 7;
    this.update(1);
    assertEquals(10, this.main.state);
    assertEquals(348, this.main.posY);

    MapLoader.clearFlag(360, 340, 64); // out of the water the char falls
    this.main.velX = 2;
    this.update(1);
    assertEquals(4, this.main.state);

    // Below the map in state 11 the char goes to state 5 with HP 0, and touching flag 2048 at y
    // 340 does the same.
    this.main.posY = 358; // below the map: spawn again
    this.main.state = 11;
    this.main.velY = 5;
    this.update(1);
    assertEquals(5, this.main.state);
    assertEquals(0, this.main.curHp);

    MapLoader.setFlag(360, 340, 2048);
    this.main.curHp = 10;
    this.main.posY = 340;
    this.main.velY = 0;
    this.main.state = 11;
    this.update(1);
    assertEquals(5, this.main.state);
    assertEquals(0, this.main.curHp);
  }

  @Test
  public void mapSidesKeepTheCharTenPixelsInside() {
    this.main.posX = 3;
    this.update(1);
    assertEquals(10, this.main.posX);
    this.main.posX = MapLoader.width;
    this.update(1);
    assertEquals(MapLoader.width - 10, this.main.posX);
  }

  @Test
  public void standingOnAMarkClearsTheMarksUnlessSwitchedOff() {
    // Flags 1024 and 512 lie just under the feet at y 313, and a lone 512 sits above. With
    // noTerrain off, one tick clears the 512 bit at both.
    MapLoader.setFlag(360, 313, 1024 | 512);
    MapLoader.setFlag(360, 310, 512);
    Dialogs.noTerrain = true;
    this.update(1);
    assertTrue(MapLoader.hasFlag(360, 310, 512));
    Dialogs.noTerrain = false;
    this.update(1);
    assertFalse(MapLoader.hasFlag(360, 313, 512));
    assertFalse(MapLoader.hasFlag(360, 310, 512));
  }

  /**
   * 90 px from the last point sent, a move is sent, unless the char is below that point.
   */
  @Test
  public void farFromTheLastSentPointSendsAMove() throws Exception {
    this.main.startX = 270;
    // At exactly 90 px a move is sent, so the distance check includes its bound.
    this.update(1);
    assertEquals("MOVE 360 312\n", World.sent());
    this.main.startX = 270;
    this.main.startY = 300;
    this.update(1);
    assertEquals("", World.sent());
  }

  @Test
  public void moveToQueuesStepsByDirectionAndJumpsWhenFar() {
    GameChar chr = World.other(5, 300, 312);
    MapLoader.setFlag(300, 345, 64);
    // Each row is a target x, y and the type expected on the newest queued step. A target 300 px
    // away instead places the char there and empties the queue.
    int[][] moves = {{300, 312, 1}, {340, 312, 2}, {320, 280, 3}, {300, 345, 4}, {340, 312, 10}};
    for (int[] m : moves) {
      chr.moveTo(m[0], m[1]);
      assertEquals(m[2], ((MoveStep) chr.moveSteps.lastElement()).type);
    }
    chr.moveTo(600, 312);
    assertEquals(600, chr.posX);
    assertEquals(0, chr.moveSteps.size());

    // moved far in the middle of a step: the step being walked goes with the queue
    chr.moveTo(640, 312);
    chr.update();
    chr.update();
    chr.moveTo(850, 312);
    for (int i = 0; i < 10; i++) {
      chr.update();
    }
    assertEquals(850, chr.posX);
  }

  @Test
  public void remoteCharWalksAndJumpsAlongItsSteps() {
    GameChar chr = World.other(5, 300, 312);
    // A 40 px walk finishes within 20 ticks in state 1, and a 96 px climb onto a platform 20 px to
    // the right finishes within 30.
    chr.moveTo(340, 312);
    for (int i = 0; i < 20; i++) {
      chr.update();
    }
    assertEquals(340, chr.posX);
    assertEquals(1, chr.state);

    chr.posX = 600;
    chr.moveTo(620, 216); // up onto the platform
    for (int i = 0; i < 30; i++) {
      chr.update();
    }
    assertEquals(620, chr.posX);
    assertEquals(216, chr.posY);
    assertEquals(1, chr.state);
  }

  @Test
  public void crowdedRemoteCharHidesItsName() {
    GameChar chr = World.other(5, 300, 312);
    // The white count covers the name area above chr's head. A second char 20 px away hides the
    // name, removing that char shows it again, and an NPC 10 px away hides it again; chr.update
    // runs after each change and before painting.
    World.other(6, 320, 312);
    Dialogs.tick = 20;
    chr.update();
    BufferedImage image = World.paint(chr);
    assertEquals(0, World.count(image, 270, 250, 330, 280, 0xffffff));

    Game2.chars.removeElementAt(1);
    chr.update();
    image = World.paint(chr);
    assertTrue(World.count(image, 270, 250, 330, 280, 0xffffff) > 0);

    ItemTypes npc = new ItemTypes();
    npc.posX = 290;
    npc.posY = 312;
    Game2.npcs.addElement(npc);
    chr.update();
    assertEquals(0, World.count(World.paint(chr), 270, 250, 330, 280, 0xffffff));
  }
}
