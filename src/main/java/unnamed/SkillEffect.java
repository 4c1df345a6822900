/*
 * Holds a char's skill with its reach, target cap, MP cost and cooldown timing.
 */
package unnamed;

/**
 * A skill the char has.
 */
public class SkillEffect {
  public SkillInfo skill;
  public int rangeX, rangeY, maxTargets, cost;
  public int cooldown; // ms
  public long lastUse;
  public boolean flag; // set when used during the cooldown
}
