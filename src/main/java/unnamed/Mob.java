/*
 * Moves the mob at most 2 pixels per axis each tick toward its target point and counts down the
 * hit pause. paint draws a plain rectangle standing on (x, y).
 */
package unnamed;

/**
 * A monster. State 0 is gone, 1 dying, 7 hit (for stage ticks, then 2); any other state walks
 * toward the target point.
 */
public class Mob {
  public int id; // what the server knows it by
  public int x, y, targetX, targetY;
  public int state, hp, stage, height;
  public GameChar owner; // who hit it last

  public void update() {
    if (this.state == 7) {
      if (--this.stage <= 0) {
        this.state = 2;
      }
    } else if (this.state > 1) {
      // Clamping the step to ±2 still stops exactly on the target. E.g. 5 pixels away moves by 2,
      // 2, then 1.
      this.x += Math.max(-2, Math.min(2, this.targetX - this.x));
      this.y += Math.max(-2, Math.min(2, this.targetY - this.y));
    }
  }

  public void paint(Painter gfx) {
    if (this.state != 0) {
      gfx.setColor(this.state == 7 ? 0x00ff8080 : 0x00c08040);
      // A 20-pixel-wide box centred on x, whose bottom edge is at y.
      gfx.fillRect(this.x - 10, this.y - this.height, 20, this.height);
    }
  }
}
