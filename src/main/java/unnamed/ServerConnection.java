/*
 * Opens one socket, on the first getConnection call, and keeps it in a static, so every caller
 * shares it. Each send writes a line through an auto-flushing UTF-8 PrintStream, so each message
 * leaves at once. Nothing here reads replies.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.Vector;

/**
 * The client's connection to the game server, at the settings game.host and game.port. Each
 * message is one text line: a command and its values.
 */
public class ServerConnection {
  public static ServerConnection connection;
  public PrintStream out;

  public static ServerConnection getConnection() {
    if (connection == null) {
      try {
        // Each setting falls back to its default when the property is unset.
        Socket socket = new Socket(System.getProperty("game.host", "localhost"), Integer.getInteger("game.port", 14444));
        connection = new ServerConnection();
        // true turns on flushing after every println.
        connection.out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
      } catch (IOException e) {
        // A failed connect throws before connection is set, so a later call tries again.
        throw new UncheckedIOException(e);
      }
    }
    return connection;
  }

  private void send(String message) {
    this.out.println(message);
  }

  /**
   * Sends main's position, which then stands in startX/startY as the last one sent.
   */
  public void sendMove() {
    GameChar main = GameChar.getMain();
    this.send("MOVE " + main.posX + " " + main.posY);
    main.startX = main.posX;
    main.startY = main.posY;
  }

  public void sendAction() {
    this.send("ACTION");
  }

  public void sendUseItem(int bagIndex) {
    this.send("USE_ITEM " + bagIndex);
  }

  public void sendRefresh() {
    this.send("REFRESH");
  }

  public void sendSkill(int skillId) {
    this.send("SKILL " + skillId);
  }

  /**
   * ATTACK type, the mobs' count and ids, then the chars' count and player numbers.
   */
  public void sendAttack(Vector mobs, Vector chars, int type) {
    // E.g. type 1, mobs with ids 1 and 2, and no chars give "ATTACK 1 2 1 2 0". Each count comes
    // before its ids.
    StringBuffer message = new StringBuffer("ATTACK ").append(type).append(' ').append(mobs.size());
    for (int i = 0; i < mobs.size(); i++) {
      message.append(' ').append(((Mob) mobs.elementAt(i)).id);
    }
    message.append(' ').append(chars.size());
    for (int i = 0; i < chars.size(); i++) {
      message.append(' ').append(((GameChar) chars.elementAt(i)).playerNo);
    }
    this.send(message.toString());
  }
}
