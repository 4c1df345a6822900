/*
 * Holds one frame's image id and draw offset; the drawers add the offsets to their anchor point.
 */
package unnamed;

/**
 * One frame of an animation: an image id of the sprite sheet and where it sits.
 */
public class AnimFrame {
  public int imageId, offsetX, offsetY;

  public AnimFrame(int imageId, int offsetX, int offsetY) {
    this.imageId = imageId;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
