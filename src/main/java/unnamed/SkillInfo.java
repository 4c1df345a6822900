/*
 * Holds a skill's id and its group code.
 */
package unnamed;

public class SkillInfo {
  public int id;
  public int group; // 1 normal, 2 self/buff, 3 never hits chars, 4 only hits chars in state 14/5
}
