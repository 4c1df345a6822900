/*
 * Rebuilds the game's shared static state between tests and supplies fixtures for them. reset
 * empties the static lists, zeroes counters and flags, and loads map.txt. It then binds the client
 * to a local ServerSocket, opened once on a free port whose number is published as the game.port
 * property. Each reset accepts a fresh client socket, and sent drains that socket's input. Because
 * the state is static, reset or ready must run before the other helpers in each test.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Test helper: a fresh world on the shipped map with the own char set up by the start, connected
 * to a local socket that stands for the game server.
 */
public class World {
  /**
   * Opened only on the first reset, with port 0 so the system picks a free port; later resets
   * reuse it.
   */
  static ServerSocket server;
  /**
   * Reader over the client socket accepted by the latest reset; each reset replaces it.
   */
  static BufferedReader received;

  static GameChar reset() throws IOException {
    GameChar.clears();
    GameChar.cinitclone();
    MapLoader.load("map.txt");
    for (Vector v : new Vector[]{Game2.chars, Game2.mobs, Game2.npcs, Game2.drops, Game2.questTargets,
        Dialogs.getEffects().running, Spread.running, ChatLog.lines}) {
      v.removeAllElements();
    }
    Dialogs.tick = 0;
    Dialogs.autoAttack = Dialogs.autoPickup = Dialogs.noTerrain = false;
    Game2.getScreen().mode = 0;
    Game2.gold = Game2.gems = 0;
    if (server == null) {
      server = new ServerSocket(0);
      System.setProperty("game.port", "" + server.getLocalPort());
    }
    ServerConnection.connection = null;
    ServerConnection.getConnection();
    // accept blocks until a connection reaches the port, so reset waits here until the client has
    // connected.
    Socket client = server.accept();
    // A read that waits more than 2000 ms on this socket throws SocketTimeoutException instead of
    // stalling the test.
    client.setSoTimeout(2000);
    received = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
    Game2.init();
    Game2.viewX = Game2.viewY = 0;
    GameChar main = GameChar.getMain();
    main.startX = main.posX;
    main.startY = main.posY;
    return main;
  }

  /**
   * Reset, past the first tick in the safe zone.
   */
  static GameChar ready() throws IOException {
    GameChar main = reset();
    GameChar.mainLoadedFlag = true;
    return main;
  }

  /**
   * Only the skill id (always 7), group, ranges and target cap are set; every other field keeps
   * its default.
   */
  static SkillEffect skill(int group, int rangeX, int rangeY, int maxTargets) {
    SkillEffect skill = new SkillEffect();
    skill.skill = new SkillInfo();
    skill.skill.id = 7;
    skill.skill.group = group;
    skill.rangeX = rangeX;
    skill.rangeY = rangeY;
    skill.maxTargets = maxTargets;
    return skill;
  }

  /**
   * The char painted alone on black, the view at the world's origin.
   */
  static BufferedImage paint(GameChar chr) {
    Dialogs.clearView();
    // A new TYPE_INT_RGB image starts with every pixel 0x000000, so anything paint leaves
    // untouched stays black.
    BufferedImage image = new BufferedImage(Game2.viewW, Game2.viewH, BufferedImage.TYPE_INT_RGB);
    chr.paint(new Painter(image.getGraphics()));
    return image;
  }

  /**
   * How many pixels of the colour the rectangle from (x0, y0) to (x1, y1), exclusive, holds.
   */
  static int count(BufferedImage image, int x0, int y0, int x1, int y1, int rgb) {
    int n = 0;
    for (int x = x0; x < x1; x++) {
      for (int y = y0; y < y1; y++) {
        // getRGB returns the alpha byte too, so the mask keeps the 24 colour bits: 0xffff0000
        // becomes 0xff0000 and matches rgb 0xff0000.
        n += (image.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
      }
    }
    return n;
  }

  /**
   * The messages that have arrived so far, one a line.
   */
  static String sent() throws IOException {
    StringBuffer lines = new StringBuffer();
    // ready is true only while input is already buffered or available, so this never waits for a
    // message. A line whose end has not yet arrived makes readLine wait up to the 2000 ms timeout.
    while (received.ready()) {
      lines.append(received.readLine()).append('\n');
    }
    return lines.toString();
  }

  static Mob mob(int id, int x, int y) {
    Mob mob = new Mob();
    mob.id = id;
    mob.x = mob.targetX = x;
    mob.y = mob.targetY = y;
    mob.state = 2;
    mob.hp = 100;
    mob.height = 20;
    Game2.mobs.addElement(mob);
    return mob;
  }

  static GameChar other(int playerNo, int x, int y) {
    GameChar chr = new GameChar();
    chr.playerNo = playerNo;
    chr.posX = x;
    chr.posY = y;
    chr.classInfo = new ItemTypeGroup();
    chr.displayName = "P" + playerNo;
    chr.maxHp = chr.curHp = chr.baseHp = 100;
    chr.refreshStatus();
    Game2.chars.addElement(chr);
    return chr;
  }

  static ItemSlot item(int id, int count) {
    ItemSlot item = new ItemSlot();
    // The cast keeps the low 16 bits, so an id of 32768 is looked up as -32768.
    item.info = ItemRegistry.find((short) id);
    item.count = count;
    return item;
  }
}
