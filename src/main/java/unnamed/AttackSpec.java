/*
 * Holds per-frame attack data: a pose, up to three effects with offsets, and an optional summon at
 * a position.
 */
package unnamed;

/**
 * One frame of an attack. Effect and summon ids are 1-based; 0 means none.
 */
public class AttackSpec {
  public int pose;
  public int effectA, effectB, effectC;
  public int offsetAX, offsetAY, offsetBX, offsetBY, offsetCX, offsetCY;
  public int summonId, summonX, summonY;
}
