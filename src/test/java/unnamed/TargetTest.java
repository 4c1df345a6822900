/*
 * Checks how the main char's update picks drop, mob, NPC and char targets from the Game2 lists
 * within each kind's box, how collectTargets cycles and locks them, and when canAttack allows a
 * char. Every test starts with a current skill whose range limits the mob search.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Auto-targeting, target cycling and who may be attacked.
 */
public class TargetTest {
  GameChar main;

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
    this.main.currentSkill = World.skill(1, 60, 20, 3);
    Dialogs.tick = 1;
  }

  private Drop drop(int x, int y) {
    Drop drop = new Drop();
    drop.x = x;
    drop.y = y;
    Game2.drops.addElement(drop);
    return drop;
  }

  private ItemTypes npc(int id, int x, int y) {
    ItemTypes npc = new ItemTypes();
    npc.info = new ItemInfo();
    npc.info.id = id;
    npc.posX = x;
    npc.posY = y;
    Game2.npcs.addElement(npc);
    return npc;
  }

  @Test
  public void autoTargetingKeepsOnlyTheNearestKind() {
    // With the drop at 20 px, the mob at 30 and the NPC at 60, only the drop is kept and the other
    // target fields stay null. With drops gone, the mob wins over the NPC.
    Mob mob = World.mob(1, 390, 312);
    Drop drop = this.drop(380, 312);
    this.npc(2, 420, 312);
    this.main.update();
    assertSame(drop, this.main.targetPortal);
    assertNull(this.main.targetItem);
    assertNull(this.main.targetNpc);

    Game2.drops.removeAllElements();
    this.main.targetPortal = null;
    this.main.update();
    assertSame(mob, this.main.targetItem);
    assertNull(this.main.targetNpc);
  }

  @Test
  public void eachKindHasItsSearchBox() {
    // Nothing is in reach but NPC 2 at 70 px, which is taken while NPC 13 at 30 px is not; moved
    // to 10 px, NPC 13 is taken.
    this.drop(410, 312); // 50 px: too far to pick up
    World.mob(1, 440, 312); // past the skill's range
    ItemTypes small = this.npc(13, 390, 312); // NPC 13 only within 20 px
    ItemTypes npc = this.npc(2, 430, 312);
    this.main.update();
    assertNull(this.main.targetPortal);
    assertNull(this.main.targetItem);
    assertSame(npc, this.main.targetNpc);
    Game2.npcs.removeElement(npc);
    this.main.targetNpc = null;
    this.main.update();
    assertNull(this.main.targetNpc);
    small.posX = 370;
    this.main.update();
    assertSame(small, this.main.targetNpc);
  }

  @Test
  public void charCandidatesFollowTheMapType() {
    // On map type 0 an escort with playerNo -1 is taken over a nearer player. On type 1 a plain
    // player is passed over until its teamType is 2.
    World.other(5, 380, 312); // another player
    GameChar escort = World.other(-1, 390, 312);
    this.main.update();
    assertSame(escort, this.main.targetChar);

    MapLoader.mapType = 1;
    this.main.targetChar = null;
    Game2.chars.removeElement(escort);
    this.main.update();
    assertNull(this.main.targetChar);
    GameChar team = World.other(5, 370, 312);
    team.teamType = 2;
    this.main.update();
    assertSame(team, this.main.targetChar);
  }

  @Test
  public void lockedTargetIsKeptWhileInView() {
    // A locked mob outside the skill's range is kept. Pushed 11 px past the view's right edge, it
    // ends the lock and the nearer mob is taken.
    Mob mob = World.mob(1, 460, 312); // in view, out of the skill's range
    Mob near = World.mob(2, 380, 312);
    this.main.targetItem = mob;
    GameChar.targetLocked = true;
    this.main.update();
    assertSame(mob, this.main.targetItem);
    mob.x = Game2.viewX + Dialogs.viewWidth + 11;
    this.main.update();
    assertFalse(GameChar.targetLocked);
    assertSame(near, this.main.targetItem);
  }

  @Test
  public void collectTargetsSelectsTheNextOneInViewAndWraps() {
    // Each call advances one step through drop, mob, NPC and char, clearing the previous field,
    // and wraps back to the drop; the mob at 475 never comes up.
    Drop drop = this.drop(100, 300);
    Mob mob = World.mob(1, 200, 300);
    ItemTypes npc = this.npc(2, 250, 300);
    GameChar chr = World.other(5, 300, 300);
    World.mob(2, 475, 300); // outside the trimmed view
    this.main.collectTargets();
    assertSame(drop, this.main.targetPortal);
    assertTrue(GameChar.targetLocked);
    this.main.collectTargets();
    assertSame(mob, this.main.targetItem);
    assertNull(this.main.targetPortal);
    this.main.collectTargets();
    assertSame(npc, this.main.targetNpc);
    this.main.collectTargets();
    assertSame(chr, this.main.targetChar);
    assertNull(this.main.targetNpc);
    this.main.collectTargets();
    assertSame(drop, this.main.targetPortal);

    for (java.util.Vector v : new java.util.Vector[]{Game2.drops, Game2.mobs, Game2.npcs, Game2.chars}) {
      v.removeAllElements();
    }
    // With every list empty, the call selects nothing and releases the lock.
    this.main.collectTargets();
    assertNull(this.main.targetPortal);
    assertFalse(GameChar.targetLocked);
  }

  @Test
  public void canAttackNeedsAHostileTeamOrAGrudge() {
    // A char with the default team is refused and team 3 is allowed. Team 1 is allowed only when
    // main is also team 1, and states 14 and 5 refuse the char.
    GameChar chr = World.other(5, 380, 312);
    assertFalse(this.main.canAttack(chr));
    chr.teamType = 3;
    assertTrue(this.main.canAttack(chr));
    chr.teamType = 1;
    assertFalse(this.main.canAttack(chr));
    this.main.teamType = 1;
    assertTrue(this.main.canAttack(chr));
    chr.state = 14;
    assertFalse(this.main.canAttack(chr));
    chr.state = 5;
    assertFalse(this.main.canAttack(chr));
  }

  @Test
  public void questTargetsAndSpecialMapsNeedAGrudge() {
    GameChar chr = World.other(5, 380, 312);
    chr.teamType = 3;
    QuestState quest = new QuestState();
    quest.id = 5;
    Game2.questTargets.addElement(quest);
    // With chr's id among the quest targets, main needs its own lastTargetId on chr. On map 27
    // that is ignored and chr's lastTargetId is not enough either; only main's lastAttackerId
    // matching chr's id allows the attack.
    assertFalse(this.main.canAttack(chr));
    this.main.lastTargetId = 5;
    assertTrue(this.main.canAttack(chr));

    Game2.questTargets.removeAllElements();
    MapLoader.mapId = 27;
    assertFalse(this.main.canAttack(chr)); // main's own last target is ignored there
    chr.lastTargetId = this.main.playerNo;
    assertFalse(this.main.canAttack(chr));
    this.main.lastAttackerId = 5;
    assertTrue(this.main.canAttack(chr));
  }

  @Test
  public void skillGroupsGateCharTargets() {
    GameChar chr = World.other(5, 380, 312);
    chr.teamType = 3;
    // Skill groups 2, 3 and 4, and having no current skill, all refuse even a team 3 char.
    this.main.currentSkill.skill.group = 2;
    assertFalse(this.main.canAttack(chr));
    this.main.currentSkill.skill.group = 3;
    assertFalse(this.main.canAttack(chr));
    this.main.currentSkill.skill.group = 4;
    assertFalse(this.main.canAttack(chr));
    this.main.currentSkill = null;
    assertFalse(this.main.canAttack(chr));
  }
}
