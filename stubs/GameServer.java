// A stand-in for the game server, which is not part of this project: it listens on a port
// (default 14444), accepts one client at a time and prints each message it receives, a command
// and its values, one line each. It answers nothing.
// Start: java stubs/GameServer.java [port]

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 14444;
    try (ServerSocket server = new ServerSocket(port)) {
      System.out.println("stand-in game server on port " + port);
      while (true) {
        try (Socket client = server.accept()) {
          System.out.println("client connected");
          BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
          String line;
          while ((line = in.readLine()) != null) {
            System.out.println(line);
          }
          System.out.println("client left");
        }
      }
    }
  }
}
