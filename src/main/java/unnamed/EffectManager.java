/*
 * Keeps a list of short-lived effects. add creates one. update moves each effect by its velocity
 * once per tick, ages it, and drops it when its age reaches its life. paint draws each effect at
 * its position, offset by the followed char's position when chr is set. A text is drawn centred in
 * the info font; an animation loops its frames by age.
 */
package unnamed;

import java.util.Vector;

/**
 * The effects running in the world: animations at a point or on a char, and popup texts. The loop
 * updates and paints them.
 */
public class EffectManager {
  public static final int DUST = 0, SPARK = 1; // Game2.effects of the dust puff and the hit spark

  /**
   * One running effect: an animation, or a text when text is set. It goes after life ticks.
   */
  public static class Effect {
    public AnimData anim;
    public GameChar chr; // followed when set
    public String text;
    public int x, y, vx, vy, age, life, colour;
  }

  public Vector running = new Vector<>();

  public Effect add(AnimData anim, GameChar chr, int x, int y, int vx, int vy, int life) {
    Effect e = new Effect();
    e.anim = anim;
    e.chr = chr;
    e.x = x;
    e.y = y;
    e.vx = vx;
    e.vy = vy;
    e.life = life;
    this.running.addElement(e);
    return e;
  }

  /**
   * A dust puff at the point, drifting in dir.
   */
  public void spawn(int dir, int x, int y) {
    // The life equals the frame count, so the puff plays through once.
    this.add(Game2.effects[DUST], null, x, y, dir, 0, Game2.effects[DUST].frames.length);
  }

  /**
   * Plays Game2.effects[effectId] n times on the char, following it.
   */
  public static void attach(int effectId, GameChar chr, int n) {
    AnimData anim = Game2.effects[effectId];
    // E.g. n 2 with a 5-frame animation gives a life of 10: two full loops.
    Dialogs.getEffects().add(anim, chr, 0, 0, 0, 0, anim.frames.length * n);
  }

  public void update() {
    // Walks backwards so that removing an element does not skip the one after it.
    for (int i = this.running.size() - 1; i >= 0; i--) {
      Effect e = (Effect) this.running.elementAt(i);
      e.x += e.vx;
      e.y += e.vy;
      // The age rises before the compare, so an effect with a life of 1 goes on its first update.
      if (++e.age >= e.life) {
        this.running.removeElementAt(i);
      }
    }
  }

  public void paint(Painter gfx) {
    for (int i = 0; i < this.running.size(); i++) {
      Effect e = (Effect) this.running.elementAt(i);
      int x = e.x;
      int y = e.y;
      if (e.chr != null) {
        x += e.chr.posX;
        y += e.chr.posY;
      }
      if (e.text != null) {
        ChatColor.infoFont.drawText(gfx, e.text, x, y, 2, e.colour);
      } else {
        // The modulo loops the animation when the life is longer than the frame count.
        AnimFrame f = e.anim.frames[e.age % e.anim.frames.length];
        SpriteDrawer.draw(gfx, f.imageId, x + f.offsetX, y + f.offsetY, 0, 3);
      }
    }
  }
}
