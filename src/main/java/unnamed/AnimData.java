/*
 * An animation: an array of frames, looked up by step index.
 */
package unnamed;

public class AnimData {
  public AnimFrame[] frames;
}
