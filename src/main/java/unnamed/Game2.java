/*
 * Holds the world as static state and drives it. The static initialiser loads the animation tables
 * from game.txt, and init connects and places the own char. main then runs a fixed 50 ms loop:
 * tick, then paintAll into an off-screen image, which is copied to the window's canvas. tick
 * advances the counter, the chars, the mobs, the effects and the spreads, then clamps the view to
 * the map. paintAll draws back to front under a translation by the view position.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The game's world and view state, with the animations, sprite sets, summons and effect ids read
 * from game.txt; and the start, which runs the world in a window.
 */
public class Game2 {
  public static final int TICK_MS = 50;
  public static int gold, gems; // carried
  public static ItemSlot[] tradeSlots = new ItemSlot[4];
  public static AnimData dialogEffect;
  public static int dialogState;
  public static AnimData[] effects;
  public static SpriteSet[] spriteSets;
  public static AnimData[] summonData;
  public static int[] effectIds;
  public static Vector chars = new Vector<>(), mobs = new Vector<>(), npcs = new Vector<>();
  public static Vector drops = new Vector<>(), questTargets = new Vector<>();
  public static int viewX, viewY, viewW = 480, viewH = 320, bottomInset; // world pixels
  /**
   * With the defaults, offsetX is 240 and offsetY is 213, two thirds of the way down the view.
   */
  public static int cameraX, cameraY, offsetX = viewW / 2, offsetY = viewH * 2 / 3, scroll;
  /**
   * Indexed by showText's style, so the style must be 0 to 7.
   */
  public static int[] textColors = {0x00ff4040, 0x00ffffff, 0x00ffff40, 0x0040ff40, 0x00c0c0c0, 0x0080c0ff,
      0x00ff80ff, 0x00ffa040}; // popup colour by style
  private static ScreenState screen = new ScreenState();

  static {
    // Runs when the class is first initialised, which is before init or main can run.
    loadData("game.txt");
  }

  /**
   * The lines of a resource file of this package, without blank lines and # comments.
   */
  public static Vector readLines(String name) {
    Vector lines = new Vector<>();
    // The lines are read as UTF-8 and trimmed before the blank and # checks, so indented comments
    // are dropped too.
    try (BufferedReader in = new BufferedReader(
            new InputStreamReader(Game2.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.length() > 0 && !line.startsWith("#")) {
          lines.addElement(line);
        }
      }
    } catch (IOException e) {
      // Read errors surface as an unchecked exception, so the static initialisers that call this
      // need no throws clause.
      throw new UncheckedIOException(e);
    }
    return lines;
  }

  /**
   * The numbers of a line, separated by spaces or commas.
   */
  public static int[] ints(String line) {
    // E.g. "3, 4 5" gives {3, 4, 5}. A leading separator would give an empty first part that
    // parseInt rejects, so callers pass trimmed text.
    String[] parts = line.split("[\\s,]+");
    int[] values = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      values[i] = Integer.parseInt(parts[i]);
    }
    return values;
  }

  /**
   * The first line gives the sizes of effects, spriteSets, summonData and effectIds. Then "e", "s"
   * or "m" lines put an animation at an index: its frames as imageId,offsetX,offsetY; "i" lines
   * set an effect id.
   */
  public static void loadData(String name) {
    Vector lines = readLines(name);
    // The first line must be the size line, and the indexes on later lines must fit these sizes.
    int[] sizes = ints((String) lines.elementAt(0));
    effects = new AnimData[sizes[0]];
    spriteSets = new SpriteSet[sizes[1]];
    summonData = new AnimData[sizes[2]];
    effectIds = new int[sizes[3]];
    for (int i = 1; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      char kind = line.charAt(0);
      // The kind letter is dropped, and v[0] is the target index.
      int[] v = ints(line.substring(1).trim());
      if (kind == 'i') {
        // An i line carries only an index and a value, so it skips the frame parsing.
        effectIds[v[0]] = v[1];
        continue;
      }
      // An s line builds a SpriteSet so that the cast below holds; every kind other than e, s and
      // i falls through to summonData.
      AnimData anim = kind == 's' ? new SpriteSet() : new AnimData();
      // E.g. "e 2 10,0,-5 11,1,-5" gives seven numbers and (7 - 1) / 3 = 2 frames at effects[2].
      // Numbers left over from an incomplete triple are ignored.
      anim.frames = new AnimFrame[(v.length - 1) / 3];
      for (int f = 0; f < anim.frames.length; f++) {
        anim.frames[f] = new AnimFrame(v[1 + f * 3], v[2 + f * 3], v[3 + f * 3]);
      }
      if (kind == 'e') {
        effects[v[0]] = anim;
      } else if (kind == 's') {
        spriteSets[v[0]] = (SpriteSet) anim;
      } else {
        summonData[v[0]] = anim;
      }
    }
  }

  public static ScreenState getScreen() {
    return screen;
  }

  /**
   * A popup text at the point, moving by (vx, vy) each tick, in the style's colour for a short life.
   */
  public static void showText(String text, int x, int y, int vx, int vy, int style) {
    // A popup lives 15 ticks, 750 ms at 50 ms per tick.
    EffectManager.Effect e = Dialogs.getEffects().add(null, null, x, y, vx, vy, 15);
    e.text = text;
    e.colour = textColors[style];
  }

  /**
   * The hit spark at the point, drifting the way the hitter faces.
   */
  public static void spawnAt(int x, int y, int facing) {
    AnimData spark = effects[EffectManager.SPARK];
    // facing is used as the x velocity, so the spark drifts facing pixels per tick for one play of
    // its frames.
    Dialogs.getEffects().add(spark, null, x, y, facing, 0, spark.frames.length);
  }

  /**
   * Connects to the game server and puts the own char on the ground of the map's safe zone.
   */
  public static void init() {
    // The socket opens before the char is set up; a failed connect throws and stops startup.
    ServerConnection.getConnection();
    GameChar main = GameChar.getMain();
    main.classInfo = new ItemTypeGroup();
    main.classInfo.kind = 1;
    main.displayName = System.getProperty("game.name", "Người chơi");
    main.playerNo = 1;
    main.level = 1;
    main.maxHp = 100;
    main.maxMp = 50;
    main.jumpSpeed = 6;
    main.bagItems = new ItemSlot[20];
    main.boxItems = new ItemSlot[20];
    main.equipItems = new ItemSlot[12];
    main.refreshStatus();
    // The zone's bottom edge is the ground's top edge.
    Spawn zone = (Spawn) MapLoader.spawns.firstElement();
    // The map must define at least one zone, or firstElement throws. E.g. a zone with left 300 and
    // right 420 gives posX 360.
    main.posX = (zone.left + zone.right) / 2;
    main.posY = zone.bottom;
    main.respawn();
  }

  /**
   * One tick of the world; then the view follows the camera, kept within the map.
   */
  public static void tick() {
    Dialogs.tickAll();
    // The own char updates before the others, and every char updates before the effects, so
    // effects added during these updates are aged in the same tick.
    GameChar.getMain().update();
    for (int i = 0; i < chars.size(); i++) {
      ((GameChar) chars.elementAt(i)).update();
    }
    for (int i = 0; i < mobs.size(); i++) {
      ((Mob) mobs.elementAt(i)).update();
    }
    Dialogs.getEffects().update();
    Spread.updateAll();
    // Clamps the camera into the range 0 to width - viewW. E.g. width 960 with cameraX 600 gives
    // viewX 480. For a map narrower than the view the upper bound is negative, and max pins viewX
    // to 0.
    viewX = Math.max(0, Math.min(cameraX, MapLoader.width - viewW));
    viewY = Math.max(0, Math.min(cameraY, MapLoader.mapHeight - viewH));
  }

  public static void paintAll(Painter gfx) {
    gfx.setColor(0x00203048);
    // The background is cleared in screen coordinates, before the translation.
    gfx.fillRect(0, 0, viewW, viewH);
    // From here on, drawing uses world coordinates.
    gfx.g.translate(-viewX, -viewY);
    gfx.setColor(0x00806040);
    for (int row = 0; row < MapLoader.flags.length; row++) {
      for (int col = 0; col < MapLoader.flags[row].length; col++) {
        // Only ground tiles (flag 2) are filled; no other flag is drawn.
        if ((MapLoader.flags[row][col] & 2) != 0) {
          gfx.fillRect(col * MapLoader.tileSize, row * MapLoader.tileSize, MapLoader.tileSize, MapLoader.tileSize);
        }
      }
    }
    for (int i = 0; i < mobs.size(); i++) {
      ((Mob) mobs.elementAt(i)).paint(gfx);
    }
    for (int i = 0; i < chars.size(); i++) {
      ((GameChar) chars.elementAt(i)).paint(gfx);
    }
    // The own char is drawn after the others, so it stays on top; the effects and spreads come
    // last, over every char.
    GameChar.getMain().paint(gfx);
    Dialogs.getEffects().paint(gfx);
    Spread.paintAll(gfx);
    // Undoes the translation, so the Graphics is left as it was passed in.
    gfx.g.translate(viewX, viewY);
  }

  public static void main(String[] args) throws InterruptedException {
    init();
    Frame window = new Frame("Game2");
    Canvas canvas = new Canvas();
    canvas.setSize(viewW, viewH);
    window.add(canvas);
    window.pack();
    window.setResizable(false);
    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    window.setVisible(true);
    // Each frame is drawn off-screen and then copied whole, so the canvas never shows a
    // half-painted frame.
    BufferedImage image = new BufferedImage(viewW, viewH, BufferedImage.TYPE_INT_RGB);
    while (true) {
      // The deadline is taken before the work, so the sleep covers only what remains of the 50 ms;
      // an overrun still sleeps 1 ms.
      long next = System.currentTimeMillis() + TICK_MS;
      tick();
      Graphics g = image.getGraphics();
      paintAll(new Painter(g));
      g.dispose();
      g = canvas.getGraphics();
      // getGraphics returns null while the canvas is not displayable, and that frame is then not
      // shown.
      if (g != null) {
        g.drawImage(image, 0, 0, null);
        g.dispose();
      }
      Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
    }
  }
}
