/*
 * Appends lines to one static Vector shared by every caller; the one-argument add uses n 0 and the
 * chat colour.
 */
package unnamed;

import java.util.Vector;

/**
 * The chat and message log; each instance is one line.
 */
public class ChatLog {
  public static Vector lines = new Vector<>();
  public String text;
  public int n, colour;

  public static void add(String text) {
    add(text, 0, ChatColor.chatColor);
  }

  public static void add(String text, int n, int colour) {
    ChatLog line = new ChatLog();
    line.text = text;
    line.n = n;
    line.colour = colour;
    lines.addElement(line);
  }
}
