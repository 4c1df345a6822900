/*
 * Drives the main char's item handling from World.ready. Bag and box arrays are sorted and moved
 * in place, and equipping swaps items between the bag and equipItems and updates the look slots.
 * The read methods take packets that the local packet helper builds in the exact field order each
 * reader consumes. Other tests cover the Game2 trade slots and gold counter, entry activation by
 * level and class group, item use that sends a USE_ITEM line, and the clean-up when a quest ends.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;

/**
 * Bag and box, server-confirmed moves, training, item entries, item use, skills, quest end.
 */
public class ItemTest {
  GameChar main;

  @Before
  public void setUp() throws Exception {
    this.main = World.ready();
  }

  private static ItemSlot put(ItemSlot[] slots, int index, int id, int count) {
    ItemSlot item = World.item(id, count);
    item.slot = index;
    slots[index] = item;
    return item;
  }

  /**
   * A packet of the values, each written as the Integer, Short or Byte it is.
   */
  private static Packet packet(Object... values) throws IOException {
    // DataOutputStream writes big-endian, so an Integer takes four bytes, a Short two, and
    // anything else is cast to Byte for one; a value of any other type throws ClassCastException.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (Object v : values) {
      if (v instanceof Integer) {
        out.writeInt((Integer) v);
      } else if (v instanceof Short) {
        out.writeShort((Short) v);
      } else {
        out.writeByte((Byte) v);
      }
    }
    return new Packet(bytes.toByteArray());
  }

  @Test
  public void sortMergesLikeStacksThenFillsTheFirstFreeSlots() {
    ItemSlot gold = put(this.main.bagItems, 0, 10, 5);
    put(this.main.bagItems, 2, 10, 3);
    ItemSlot hat = put(this.main.bagItems, 3, 1, 1);
    ItemSlot locked = put(this.main.bagItems, 5, 10, 2);
    locked.locked = true;
    ItemSlot worn = put(this.main.bagItems, 6, 10, 1);
    worn.equipped = true;
    this.main.bagSort();
    assertArrayEquals(new ItemSlot[]{gold, hat, locked, worn}, java.util.Arrays.copyOf(this.main.bagItems, 4));
    assertNull(this.main.bagItems[4]);
    assertEquals(8, gold.count);
    assertEquals(1, hat.slot);

    // Box stacks of item 11 at slots 4 and 7 merge into a count of 3 at slot 0, leaving slot 4
    // empty.
    ItemSlot gems = put(this.main.boxItems, 4, 11, 1);
    put(this.main.boxItems, 7, 11, 2);
    this.main.boxSort();
    assertSame(gems, this.main.boxItems[0]);
    assertEquals(3, gems.count);
    assertNull(this.main.boxItems[4]);
  }

  @Test
  public void equipSwapsTheWornItemIntoTheBagAndChangesTheLook() {
    ItemSlot hat = put(this.main.bagItems, 1, 1, 1);
    ItemSlot other = put(this.main.bagItems, 2, 1, 1);
    // The hat goes to equipItems[1] with status 5 and legSlot 2. Equipping a second item of the
    // same id then swaps the worn hat back into the bag slot just emptied, with status 3.
    this.main.equipItem(1);
    assertSame(hat, this.main.equipItems[1]);
    assertEquals(5, hat.status);
    assertEquals(2, this.main.legSlot);
    assertNull(this.main.bagItems[1]);
    this.main.equipItem(2);
    assertSame(other, this.main.equipItems[1]);
    assertSame(hat, this.main.bagItems[2]);
    assertEquals(3, hat.status);

    ItemSlot ring = put(this.main.bagItems, 3, 5, 1); // needs level 10
    this.main.equipItem(3);
    assertSame(ring, this.main.bagItems[3]);
    assertNull(this.main.equipItems[0]);
  }

  @Test
  public void defaultLookFollowsTheKindCode() {
    this.main.kindCode = 1;
    this.main.refreshStatus();
    assertEquals(15, this.main.legSlot);
    assertEquals(1, this.main.handSlot);
    assertEquals(0, this.main.bodySlot);
    this.main.kindCode = 0;
    // legSlot is set to 2 first, so the 15 afterwards proves the setters rewrote the look for
    // kindCode 0.
    this.main.legSlot = 2;
    this.main.setLeftSlot();
    this.main.setRightSlot();
    this.main.resetAttackSlot();
    assertEquals(15, this.main.legSlot);
    assertEquals(10, this.main.handSlot);
    assertEquals(9, this.main.bodySlot);
  }

  @Test
  public void bodyToBagReadsParamsAndRestoresTheLook() throws Exception {
    put(this.main.bagItems, 0, 1, 1);
    this.main.equipItem(0);
    Game2.getScreen().activeMenu = "menu";
    // Fields in read order are a byte 7, shorts 120, 60, 3 and 4, bytes 1 and 4, and a short 5.
    // The first five land in jumpSpeed, maxHp, maxMp, hpBonus and mpBonus. Afterwards equip slot 1
    // is empty, bag slot 4 holds an item with status 3, weaponSlot is 5 and the preset menu is
    // closed.
    this.main.readItemBodyToBag(packet((byte) 7, (short) 120, (short) 60, (short) 3, (short) 4, (byte) 1, (byte) 4, (short) 5));
    assertEquals(7, this.main.jumpSpeed);
    assertEquals(120, this.main.maxHp);
    assertEquals(60, this.main.maxMp);
    assertEquals(3, this.main.hpBonus);
    assertEquals(4, this.main.mpBonus);
    assertEquals(15, this.main.legSlot);
    assertEquals(5, this.main.weaponSlot);
    assertNull(this.main.equipItems[1]);
    assertEquals(3, this.main.bagItems[4].status);
    assertNull(Game2.getScreen().activeMenu);
  }

  @Test
  public void bagAndBoxMovesKeepTheCarriedCounters() throws Exception {
    // Game2.gold starts equal to the two item-10 stacks (5 + 2). Moving 5 into the box leaves 2,
    // moving the other 2 leaves 0, and taking the merged 7 back restores 7; the item's status is 4
    // in the box and 3 in the bag.
    Game2.gold = 7;
    ItemSlot gold = put(this.main.bagItems, 3, 10, 5);
    put(this.main.bagItems, 4, 10, 2);
    this.main.readItemBagToBox(packet((byte) 3, (byte) 6));
    assertEquals(2, Game2.gold);
    assertSame(gold, this.main.boxItems[0]); // the box is sorted after the move
    assertEquals(4, gold.status);
    this.main.readItemBagToBox(packet((byte) 0, (byte) 0));
    assertEquals(7, gold.count); // an occupied slot absorbs the count
    assertEquals(0, Game2.gold);

    this.main.readItemBoxToBag(packet((byte) 0, (byte) 9));
    assertEquals(7, Game2.gold);
    assertSame(gold, this.main.bagItems[0]);
    assertEquals(3, gold.status);

    this.main.readItemBoxToBag(packet((byte) 1)); // cut short: caught, nothing moves
    // A fresh packet through readParam still sets jumpSpeed, so the failed read left the char
    // working and the bag untouched.
    this.main.readParam(packet((byte) 9));
    assertSame(gold, this.main.bagItems[0]);
    assertEquals(9, this.main.jumpSpeed);
  }

  @Test
  public void trainingResultFillsTradeSlotAndSaysSuccessOrTheFailedTier() throws Exception {
    Game2.tradeSlots[2] = new ItemSlot();
    // The trailing 99 is an int literal and goes out as four bytes. With the flag true it lands in
    // coinCount, and this call logs the success line, sets effects[53] as dialogEffect and clears
    // the pre-filled trade slot 2.
    GameChar.readTrainResult(packet((byte) 1, (byte) 2, (short) 30, (byte) 0, (byte) 1, 99), true);
    assertEquals(30, Game2.tradeSlots[0].info.id);
    assertTrue(Game2.tradeSlots[0].locked);
    assertNull(Game2.tradeSlots[2]);
    assertEquals(99, this.main.coinCount);
    assertSame(Game2.effects[53], Game2.dialogEffect);
    assertEquals("Luyện đá thành công, bạn nhận được Đá cấp 1", ((ChatLog) ChatLog.lines.lastElement()).text);

    // With a leading 0 and the flag false, the same trailing int goes to gameTimer instead, and
    // the failure line is logged in ChatColor.busyColor.
    GameChar.readTrainResult(packet((byte) 0, (byte) 2, (short) 30, (byte) 0, (byte) 0, 500), false);
    assertEquals(500, this.main.gameTimer);
    ChatLog line = (ChatLog) ChatLog.lines.lastElement();
    assertEquals("Luyện Đá cấp 2 thất bại, bạn nhận được Đá cấp 1", line.text);
    assertEquals(ChatColor.busyColor, line.colour);
  }

  /**
   * Builds a worn item of id 1 at the given level with one entry per listed kind, kept in order so
   * active can report them position by position.
   */
  private static ItemSlot worn(ItemSlot[] equip, int slot, int level, int... kinds) {
    ItemSlot item = put(equip, slot, 1, 1);
    item.level = level;
    for (int kind : kinds) {
      ItemEntry entry = new ItemEntry();
      entry.spec = new ItemTypeGroup();
      entry.spec.kind = kind;
      item.entries.addElement(entry);
    }
    return item;
  }

  /**
   * Concatenates each entry's active value in entry order, one value per entry.
   */
  private static String active(ItemSlot item) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < item.entries.size(); i++) {
      s.append(((ItemEntry) item.entries.elementAt(i)).active);
    }
    return s.toString();
  }

  @Test
  public void wornEntriesTakeTheGroupBudgetAndUnlockByLevel() {
    // ring at level 12 reads 1011100: only the first of its two kind-2 entries is on, and kinds 6
    // and 7 stay off. belt at level 0 still turns its kind 2 on.
    ItemSlot ring = worn(this.main.equipItems, 0, 12, 2, 2, 3, 4, 5, 6, 7);
    ItemSlot belt = worn(this.main.equipItems, 6, 0, 2);
    ItemSlot lone = worn(this.main.equipItems, 2, 16, 2, 7);
    ItemSlot hat = worn(this.main.equipItems, 1, 0, 2, 3);
    hat.classGroup = 1;
    this.main.useItemOfTypeTrailer();
    assertEquals("1011100", active(ring));
    assertEquals("1", active(belt));
    assertEquals("01", active(lone)); // alone in its group: no kind 2
    assertEquals("10", active(hat));
    // Moving hat from class group 1 to 2 turns both its entries off, so activation depends on
    // classGroup as well as level.
    hat.classGroup = 2;
    this.main.useItemOfTypeTrailer();
    assertEquals("00", active(hat));
  }

  @Test
  public void firstUsableItemOfTheTypeIsUsed() throws Exception {
    put(this.main.bagItems, 0, 7, 1); // needs level 10
    put(this.main.bagItems, 2, 6, 1);
    // The item in slot 0 is passed over and the one in slot 2 is used, sent with its bag index.
    // Type 15 matches nothing, and a null bag returns false instead of throwing.
    assertTrue(this.main.findSkillUsable(14));
    assertEquals("USE_ITEM 2\n", World.sent());
    assertFalse(this.main.findSkillUsable(15));
    this.main.bagItems = null;
    assertFalse(this.main.findSkillUsable(14));

    SkillEffect skill = World.skill(1, 0, 0, 1);
    this.main.skillList.addElement(skill);
    assertSame(skill, this.main.findSkill(skill.skill));
    assertNull(this.main.findSkill(new SkillInfo()));
  }

  @Test
  public void questEndDropsQuestItemsAndTargets() {
    for (int i = 0; i < 3; i++) {
      put(this.main.bagItems, i, 20 + i, 1);
    }
    ItemSlot hat = put(this.main.bagItems, 3, 1, 1);
    this.main.partner = new PartnerInfo();
    Game2.questTargets.addElement(new QuestState());
    // Items 20, 21 and 22 are dropped while the id-1 hat stays in slot 3. Partner and quest
    // targets are cleared, and secondEffectData becomes effects[21].
    GameChar.removeQuestItems();
    assertNull(this.main.bagItems[0]);
    assertNull(this.main.bagItems[2]);
    assertSame(hat, this.main.bagItems[3]);
    assertNull(this.main.partner);
    assertEquals(0, Game2.questTargets.size());
    assertSame(Game2.effects[21], this.main.secondEffectData);
  }
}
