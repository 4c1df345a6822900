package unnamed;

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
  static ServerSocket server;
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
    Socket client = server.accept();
    client.setSoTimeout(2000);
    received = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
    Game2.init();
    Game2.viewX = Game2.viewY = 0;
    return GameChar.getMain();
  }

  /**
   * The messages that have arrived so far, one a line.
   */
  static String sent() throws IOException {
    StringBuffer lines = new StringBuffer();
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
    item.info = ItemRegistry.find((short) id);
    item.count = count;
    return item;
  }
}
