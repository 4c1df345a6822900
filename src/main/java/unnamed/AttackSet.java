/*
 * Holds an attack's skill id and its primary and alternate frame sequences.
 */
package unnamed;

public class AttackSet {
  public int skillId; // its hit sprite is Game2.effects[skillId - 1]
  public AttackSpec[] primary, alternate;
}
