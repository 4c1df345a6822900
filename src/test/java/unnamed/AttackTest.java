/*
 * Drives char attacks step by step. Each test builds a scene through World, starts an attack and
 * advances it with paint and update calls. It then checks the text World.sent returns, the mobs'
 * states, the current skill and the popups that damage adds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.Before;
import org.junit.Test;

/**
 * Attacking, the skill swap back, taking damage.
 */
public class AttackTest {
  GameChar main;
  /**
   * An off-screen image the size of the view, so painting needs no window.
   */
  Painter gfx = new Painter(new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB).getGraphics());

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
    this.main.currentSkill = World.skill(1, 60, 20, 3);
  }

  /**
   * Six frames, so hits resolve at step 4.
   */
  private static AttackSet attackSet() {
    AttackSet set = new AttackSet();
    // Per AttackSet, skillId 2 makes Game2.effects[1] the hit sprite.
    set.skillId = 2;
    set.primary = new AttackSpec[6];
    for (int i = 0; i < 6; i++) {
      set.primary[i] = new AttackSpec();
      // Poses 13 to 18, one per frame.
      set.primary[i].pose = 13 + i;
    }
    // Frames 0 and 1 each show effect id 2 (1-based) in a different effect slot.
    set.primary[0].effectA = 2;
    set.primary[1].effectB = 2;
    return set;
  }

  /**
   * Paints the attack up to the hit step and updates.
   */
  private void toHit(GameChar chr) {
    for (int i = 0; i < 4; i++) {
      chr.paint(this.gfx);
    }
    chr.update();
  }

  @Test
  public void attackHitsTheMobsOnTheFacingSideAndSendsThem() throws Exception {
    Mob target = World.mob(1, 400, 312);
    Mob near = World.mob(2, 420, 312);
    Mob behind = World.mob(3, 330, 312);
    this.main.targetItem = target;
    this.main.beginAttack(attackSet(), 0);
    this.toHit(this.main);
    // Type 1, two mobs with ids 1 and 2, and no chars: the target and the mob beside it are hit,
    // but not the mob behind at 330.
    assertEquals("ATTACK 1 2 1 2 0\n", World.sent());
    // With two hits there is one line, from the first target to the other one.
    assertEquals(1, ((Spread) Spread.running.firstElement()).points.size());
    this.main.paint(this.gfx);
    // The hit states are checked after one more paint.
    assertEquals(7, target.state);
    assertEquals(7, near.state);
    assertEquals(2, behind.state);
    assertSame(this.main, target.owner);
    // Six paints in all cover the six frames, and the update then ends the attack.
    this.main.paint(this.gfx);
    this.main.update();
    assertNull(this.main.attackSet);
  }

  @Test
  public void targetsAreLimitedAndMobsComeFirst() throws Exception {
    GameChar chr = World.other(5, 400, 312);
    chr.teamType = 3;
    World.mob(2, 420, 312);
    this.main.targetChar = chr;
    this.main.currentSkill.maxTargets = 2;
    this.main.beginAttack(attackSet(), 0);
    this.toHit(this.main);
    // Type 2, one mob (id 2) and one char (player 5): with a cap of 2 the mob is listed before the
    // char.
    assertEquals("ATTACK 2 1 2 1 5\n", World.sent());
    this.main.paint(this.gfx);
    chr.update();
    assertEquals(21, chr.poseId); // stunned by the hit

    this.main.currentSkill.maxTargets = 1;
    // A lastUse of 0 clears the cooldown, so the second attack is not refused.
    this.main.currentSkill.lastUse = 0;
    this.main.beginAttack(attackSet(), 0);
    this.toHit(this.main);
    // With a cap of 1 only the targeted char is hit, and no mob ids follow the 0.
    assertEquals("ATTACK 2 0 1 5\n", World.sent());
  }

  @Test
  public void cooldownRefusesAndMpCostStopsAtZero() {
    this.main.currentSkill.cooldown = 1000;
    this.main.currentSkill.lastUse = System.currentTimeMillis();
    this.main.beginAttack(attackSet(), 0);
    assertTrue(this.main.currentSkill.flag);
    assertNull(this.main.attackSet);

    this.main.currentSkill.lastUse = 0;
    // A cost of 80 is more than the MP left, yet the attack starts and MP stops at 0.
    this.main.currentSkill.cost = 80;
    this.main.beginAttack(attackSet(), 0);
    assertNotNull(this.main.attackSet);
    assertEquals(0, this.main.curMp);
  }

  @Test
  public void remoteCharUsesTheServersTargetsOnce() throws Exception {
    GameChar chr = World.other(5, 360, 312);
    Mob first = World.mob(1, 400, 312);
    Mob second = World.mob(2, 500, 312);
    chr.targetItem = first;
    // The remote char hits the mobs listed in pendingItems, including the one at 500, and clears
    // the list after using it.
    chr.pendingItems = new Mob[]{first, second};
    chr.beginAttack(attackSet(), 0);
    this.toHit(chr);
    chr.paint(this.gfx);
    assertNull(chr.pendingItems);
    assertEquals(7, second.state);
    // A remote char's attack sends no message.
    assertEquals("", World.sent());
  }

  @Test
  public void goneTargetOrLeavingTheViewCancelsTheAttack() {
    Mob target = World.mob(1, 400, 312);
    this.main.targetItem = target;
    this.main.beginAttack(attackSet(), 0);
    // State 0 means gone, so the next update drops both the attack and the target.
    target.state = 0;
    this.main.update();
    assertNull(this.main.attackSet);
    assertNull(this.main.targetItem);

    this.main.currentSkill.lastUse = 0;
    this.main.beginAttack(attackSet(), 0);
    // Moving main to 900 takes the attack out of view, and the next paint cancels it.
    this.main.posX = 900;
    this.main.paint(this.gfx);
    assertNull(this.main.attackSet);
  }

  /**
   * The skill swap back, through a self skill that only refreshes and swaps back at the hit step.
   */
  @Test
  public void selfSkillRefreshesAndSwapsBackToTheSavedSkill() throws Exception {
    SkillEffect normal = this.main.currentSkill;
    this.main.syncSkill();
    this.main.currentSkill = World.skill(2, 0, 0, 1);
    this.main.currentSkill.skill.id = 8;
    this.main.beginAttack(attackSet(), 0);
    this.toHit(this.main);
    // The self skill sends REFRESH; the swap back at the hit step sends SKILL and brings back the
    // skill saved by syncSkill.
    assertEquals("REFRESH\nSKILL 7\n", World.sent());
    assertSame(normal, this.main.currentSkill);

    SkillEffect other = World.skill(1, 0, 0, 1);
    this.main.currentSkill = other;
    this.main.restoreSkill = true;
    // With restoreSkill set, syncSkill puts the saved skill back and sends SKILL.
    this.main.syncSkill();
    assertSame(normal, this.main.currentSkill);
    assertEquals("SKILL 7\n", World.sent());
    // With restoreSkill clear, syncSkill saves other; once it is set again, other comes back in
    // place of normal.
    this.main.restoreSkill = false;
    this.main.currentSkill = other;
    this.main.syncSkill();
    this.main.restoreSkill = true;
    this.main.currentSkill = normal;
    this.main.syncSkill();
    assertSame(other, this.main.currentSkill);
  }

  private static EffectManager.Effect popup() {
    return (EffectManager.Effect) Dialogs.getEffects().running.lastElement();
  }

  @Test
  public void damageShowsAPopupStunsAndNeverKills() {
    this.main.takeDamage(30, 60);
    // 30 damage takes HP from 100 to 70, and the 60 empties MP.
    assertEquals(70, this.main.curHp);
    assertEquals(0, this.main.curMp);
    assertEquals("-30", popup().text);
    // A damage popup uses style 0 and shows the amount negated.
    assertEquals(Game2.textColors[0], popup().colour);
    this.main.state = 2;
    this.main.velX = 5;
    // Despite velX 5, posX is expected at 360, and the pose is the stun pose 21.
    this.main.update();
    assertEquals(21, this.main.poseId);
    assertEquals(360, this.main.posX);

    this.main.takeDamage(500, 0);
    // In state 2, HP stops at 1; in state 5 it can reach 0.
    assertEquals(1, this.main.curHp);
    this.main.state = 5;
    this.main.takeDamage(500, 0);
    assertEquals(0, this.main.curHp);
  }

  @Test
  public void remoteCharKeepsItsBaseHpAndNoDamageDoesNotStun() {
    GameChar chr = World.other(5, 400, 312);
    chr.takeDamage(30, 0);
    // A remote char's HP stays at 100 after damage.
    assertEquals(100, chr.curHp);
    chr.takeDamage(0, 0);
    // Zero damage shows an empty popup in style 4 on a remote char and in style 7 on main, and it
    // does not stun.
    assertEquals("", popup().text);
    assertEquals(Game2.textColors[4], popup().colour);
    this.main.takeDamage(0, 0);
    assertEquals(Game2.textColors[7], popup().colour);
    this.main.update();
    assertNotEquals(21, this.main.poseId);
  }
}
