/*
 * Integer absolute value; Integer.MIN_VALUE stays negative, as with Math.abs.
 */
package unnamed;

public class MathUtil {
  public static int abs(int value) {
    return value < 0 ? -value : value;
  }
}
