/*
 * Checks GameChar's static main slot: getMain returns the one cached char until resetMain or
 * clears replaces it, and once clears has nulled partOffsets, cinitclone rebuilds its 30 entries.
 * Class-kind grouping, id lookup and target clearing are also covered.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The main char and the session.
 */
public class CharTest {
  @Test
  public void mainIsMadeOnceUntilResetOrCleared() throws Exception {
    GameChar main = World.ready();
    assertSame(main, GameChar.getMain());
    GameChar.resetMain();
    GameChar fresh = GameChar.getMain();
    assertNotSame(main, fresh);
    assertTrue(fresh.isPlayer);
    assertEquals(6, fresh.state);

    // Set true first so the later assertFalse shows that clears resets the lock, not that it
    // started false.
    GameChar.targetLocked = true;
    GameChar.clears();
    assertNull(GameChar.partOffsets);
    assertFalse(GameChar.mainLoadedFlag);
    assertFalse(GameChar.targetLocked);
    assertNotSame(fresh, GameChar.getMain());
    GameChar.cinitclone();
    assertEquals(30, GameChar.partOffsets.length);
  }

  @Test
  public void classKindsPairIntoGroups() {
    GameChar chr = new GameChar();
    chr.classInfo = new ItemTypeGroup();
    int[] groups = {0, 1, 1, 2, 2, 3, 3, 0};
    for (int kind = 0; kind < groups.length; kind++) {
      chr.classInfo.kind = kind;
      assertEquals(groups[kind], chr.getClassGroup());
      assertEquals(kind == 2 || kind == 4 || kind == 6, chr.isSecondKind());
    }
  }

  @Test
  public void indexOfCharIdAndClearingTheNpcTarget() throws Exception {
    GameChar main = World.ready();
    World.other(4, 0, 0);
    GameChar chr = World.other(9, 0, 0);
    // Ids 4 and 9 were added in that order, so 9 sits at index 1 among the added chars; a missing
    // id gives -1.
    assertEquals(1, GameChar.indexOfCharId(9));
    assertEquals(-1, GameChar.indexOfCharId(3));

    ItemTypes npc = new ItemTypes();
    npc.attachment = new Attachment();
    chr.targetNpc = npc;
    chr.clearAttackTarget();
    assertSame(npc, chr.targetNpc);
    main.targetNpc = npc;
    main.clearAttackTarget();
    assertNull(main.targetNpc);
    assertNull(npc.attachment);
  }
}
