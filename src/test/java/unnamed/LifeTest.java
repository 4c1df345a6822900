/*
 * Runs update on the main char from World.ready to check death and the wait that follows, the
 * refill on respawn, a delayed teleport driven by respawnData, and per-tick regeneration and drain
 * from buffs and bonuses that Dialogs switches gate.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Spawn flight, revive, teleport; regeneration.
 */
public class LifeTest {
  GameChar main;

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
  }

  /**
   * Matches by reference against the Game2.effects entry, scanning every effect that
   * Dialogs.getEffects() is running.
   */
  private static boolean playing(int effectId) {
    for (int i = 0; i < Dialogs.getEffects().running.size(); i++) {
      if (((EffectManager.Effect) Dialogs.getEffects().running.elementAt(i)).anim == Game2.effects[effectId]) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void spawnFlightEndsWaitingForReviveAndRespawnRefills() {
    GameChar chr = World.other(5, 300, 312);
    chr.lastTargetId = 1;
    this.main.lastAttackerId = 5;
    // Main drops at once to state 5 with HP 0, and both references to it are reset to -9999. The
    // loop is capped at 30 ticks and ends in state 14 at the pending point with a dialog open.
    this.main.setPendingMove((short) 420, (short) 216);
    this.main.update();
    assertEquals(5, this.main.state);
    assertEquals(0, this.main.curHp);
    assertEquals(-9999, chr.lastTargetId);
    assertEquals(-9999, this.main.lastAttackerId);
    for (int i = 0; i < 30 && this.main.state == 5; i++) {
      this.main.update();
    }
    assertEquals(14, this.main.state);
    assertEquals(420, this.main.posX);
    assertEquals(216, this.main.posY);
    assertNotNull(Game2.getScreen().activeDialog);

    Dialogs.clearView();
    this.main.curMp = 0;
    this.main.respawn();
    assertEquals(1, this.main.state);
    assertEquals(100, this.main.curHp);
    assertEquals(50, this.main.curMp);
    assertNull(Game2.getScreen().activeDialog);
    assertTrue(playing(20));
  }

  @Test
  public void teleportMovesAfterTenTicksWithADamagePopup() throws Exception {
    // Ten ticks leave main at 360 with effect 60 playing. The eleventh moves it to 400, clears
    // respawnData, sends the move and takes Game2.effectIds[38] off its HP.
    this.main.respawnData = new short[]{0, 400, 312};
    for (int i = 0; i < 10; i++) {
      this.main.update();
    }
    assertEquals(360, this.main.posX);
    assertTrue(playing(60));
    this.main.update();
    assertEquals(400, this.main.posX);
    assertNull(this.main.respawnData);
    assertEquals("MOVE 400 312\n", World.sent());
    assertEquals(100 - Game2.effectIds[38], this.main.curHp);

    this.main.respawnData = new short[]{10, 420, 250}; // in the air: a fall
    this.main.update();
    assertEquals(4, this.main.state);
    assertEquals(49, this.main.curMp);
    assertEquals("", World.sent());
  }

  @Test
  public void buffsAndBonusesRegenerateUnderTheirSwitches() {
    // Buffs do nothing until Dialogs.autoAttack is on; one tick then raises HP from 50 to 58 and
    // MP from 10 to 15.
    this.main.curHp = 50;
    this.main.curMp = 10;
    this.main.effectList.addElement(buff(0, 5));
    this.main.effectList.addElement(buff(4, 3));
    this.main.update();
    assertEquals(50, this.main.curHp);
    Dialogs.autoAttack = true;
    this.main.update();
    assertEquals(58, this.main.curHp);
    assertEquals(15, this.main.curMp);

    this.main.effectList.removeAllElements();
    // With the buffs gone, the bonuses wait for Dialogs.autoPickup: HP 58 + 60 is capped at maxHp
    // 100, and MP goes 15 + 2 = 17.
    this.main.hpBonus = 60;
    this.main.mpBonus = 2;
    this.main.update();
    assertEquals(58, this.main.curHp);
    Dialogs.autoPickup = true;
    this.main.update();
    assertEquals(100, this.main.curHp); // capped at max
    assertEquals(17, this.main.curMp);

    this.main.curHp = 0; // not while dead
    this.main.update();
    assertEquals(0, this.main.curHp);
  }

  @Test
  public void drainTakesThreePercentButLeavesOne() {
    Dialogs.autoAttack = true;
    // Kind 13 takes 3 of the 100 max HP; at HP 2 the drain stops at 1.
    this.main.effectList.addElement(buff(13, 0));
    this.main.update();
    assertEquals(97, this.main.curHp);
    this.main.curHp = 2;
    this.main.update();
    assertEquals(1, this.main.curHp);
  }

  private static Buff buff(int kind, int amount) {
    Buff buff = new Buff();
    buff.effect = new ItemTypeGroup();
    buff.effect.kind = kind;
    buff.amount = amount;
    return buff;
  }
}
