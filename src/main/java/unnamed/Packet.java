/*
 * Reads a message's bytes through one DataInputStream kept for the packet's life, so its fields
 * must be read in order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A message from the server. Every getStream call reads on from where the last one stopped.
 */
public class Packet {
  private DataInputStream stream;

  public Packet(byte[] data) {
    this.stream = new DataInputStream(new ByteArrayInputStream(data));
  }

  public DataInputStream getStream() {
    return this.stream;
  }
}
