/*
 * Holds one path step: its point, its step type and the facing to show.
 */
package unnamed;

/**
 * A step of a remote char's path. Type 1 none, 2 flat, 3 up, 4 down, 10 after a deep water step.
 */
public class MoveStep {
  public int x, y, type, facing;

  public MoveStep(int x, int y, int type, int facing) {
    this.x = x;
    this.y = y;
    this.type = type;
    this.facing = facing;
  }
}
