/*
 * update loops the frames and counts the life down, clearing the owner's summon field once the
 * life reaches 0. paint centres the current frame on (x, y) plus the frame's offset.
 */
package unnamed;

/**
 * A creature an attack calls up. When its life runs out it leaves, which lets the owner's attack
 * end.
 */
public class Summon {
  public GameChar owner;
  public AnimData anim;
  public int life, x, y, frame;

  public Summon(GameChar owner, AnimData anim) {
    this.owner = owner;
    this.anim = anim;
  }

  public void update() {
    this.frame = (this.frame + 1) % this.anim.frames.length;
    if (--this.life <= 0) {
      this.owner.summon = null;
    }
  }

  public void paint(Painter gfx) {
    AnimFrame f = this.anim.frames[this.frame];
    SpriteDrawer.draw(gfx, f.imageId, this.x + f.offsetX, this.y + f.offsetY, 0, 3);
  }
}
