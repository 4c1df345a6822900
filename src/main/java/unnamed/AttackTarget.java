/*
 * Tracks a hit sprite on its target by frame index; getImageId reads the current frame's image.
 */
package unnamed;

/**
 * A hit being shown on a mob or a char.
 */
public class AttackTarget {
  public Mob mob;
  public GameChar chr;
  public AnimData spriteSet;
  public int frame;
  public boolean done;

  public int getImageId() {
    return this.spriteSet.frames[this.frame].imageId;
  }
}
