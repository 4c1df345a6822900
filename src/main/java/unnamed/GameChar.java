/*
 * Client-side game character for a side-view 2D map: it holds position, stats, inventories and the
 * current selection, advances a per-tick state machine in update() and draws itself in paint().
 * update() moves floating text, applies buff ticks and camera follow, then either runs
 * auto-targeting for the local character or replays queued MoveStep paths for a remote one, and
 * finally dispatches on state for gravity and tile-flag collision through MapLoader. An attack
 * starts with beginAttack/startAttack setting attackSet; paint() advances skillStep once per drawn
 * frame, and update() calls buildAttackTargets at two-thirds of the frame list and ends the attack
 * once skillStep passes it. Packet readers move ItemSlot objects between bagItems, boxItems and
 * equipItems and update the visual slot indexes that paintBody draws from. One shared instance
 * from getMain() stands for the local player, and many methods read it instead of this.
 */
package unnamed;

import java.util.Vector;

public class GameChar {
  public long timeStamp;
  public Attachment attachment;
  public long lastHitTime;
  public long lastFrameTime;

  // ---- vị trí & chuyển động ----
  public int posX = 24, posY = 24;       // position (world pixels)
  public int velX, velY;                 // velocity/direction
  public int animFrame;                  // animation tick
  private int targetX, targetY;          // spawn target; targetX also holds the jump flag while falling
  /**
   * Values handled by update(): 1 stands with zero velocity, 2 runs, 3 rises in a jump, 4 falls, 5
   * eases toward targetX/targetY and then becomes 14, 6 is the idle/path-follow state of remote
   * chars, and 9 to 12 go to their own step methods. States 5 and 14 are skipped by attack and
   * target logic, and state 15 is skipped by targeting and drawing.
   */
  public int state = 5;                  // current state
  public int facing = 1;                 // 1 = right, -1 = left
  public int playerNo;                   // world player #
  public int kindCode;
  public int pendingTick;
  public int hitCount;
  public int jumpSpeed;
  public int skillPoints;
  public int stamina;
  public int level;
  public int curMp, maxMp, curHp, baseHp, maxHp, addHp;
  public int restTicks;
  /**
   * Set to posY at the top of a jump; updateFalling lands only when this is 0 or at most the top
   * of the ground tile below, so a char cannot land on a platform whose top is higher than its
   * apex. It is reset to 0 on landing.
   */
  private int fallLimitY;
  public int hpBonus, mpBonus;
  public int statE, statF, statG, statH, statI;
  public int statJ, statK, statL, statM, statN;
  public int statO, statP, statQ, statR, statS, statT, statU;
  public short[] partIndexes = new short[4];

  // ---- ĐỊNH DANH & HIỂN THỊ ----
  public String displayName;             // name above head
  public String chatText = "";           // current chat message
  public byte chatStyle;                 // speech bubble style
  public static ClanInfo clanInfo;

  // ---- ĐẶC ĐIỂM THỂ CHẤT ----
  public int baseWidth = 22;
  public int baseHeight = 32;            // standing height
  /**
   * Used on its own side of posX for every wall test; running right checks posX + halfWidth,
   * running left checks posX - halfWidth - 1.
   */
  public int halfWidth = 11;             // half width for hit box
  public int headOffset = 16;

  // ---- TRẠNG THÁI NHÂN VẬT ----
  public boolean canTurn = true;
  /**
   * Set only by getMain(); when true, update() moves the camera to follow this char each tick.
   */
  private boolean isMain;                // true for local player
  /**
   * Selects local behaviour (clamping, auto-targeting, deceleration, sendMove syncing) over the
   * remote behaviour of replaying moveSteps and falling back to resetMotion().
   */
  public boolean isPlayer;               // true for self
  public boolean attackBlocked;
  private boolean jumpFlag;
  public int poseId;                     // current pose id

  private int tickCounter;
  // ---- TÀI NGUYÊN & PHE PHÁI ----
  public int coinCount, xpCount;
  public int gameTimer;
  public int levelCount;
  public ItemTypeGroup classInfo;

  // ---- DANH SÁCH KỸ NĂNG ----
  public Vector skillList = new Vector<>();
  public Vector buffList = new Vector<>();
  public Vector effectList = new Vector<>();

  public SkillEffect currentSkill;
  public PartnerInfo partner;
  /**
   * Recomputed every 20 ticks for remote chars with playerNo >= 0, and set false when another char
   * or an npc stands where the name would overlap it; paint() then skips the name line.
   */
  private boolean nameShown = true;

  // ---- BALO & TRANG BỊ ----
  public ItemSlot[] bagItems;
  public ItemSlot[] boxItems;
  public ItemSlot[] equipItems;

  // ---- CHỈ SỐ ----
  public short hpRegen, mpRegen;
  public short atkBonus, defBonus, dodgeBonus, critBonus;
  public byte elemType;
  public byte teamType;
  public short speedStat, luckStat, magicStat;

  // ---- TRẠNG THÁI ĐANG TƯƠNG TÁC ----
  public Mob targetItem;
  public Mob floatingText;
  public ItemTypes targetNpc;
  public GameChar targetChar;
  public Drop targetPortal;
  public Vector nearbyList = new Vector<>(); // selectable objects in view
  /**
   * Server-supplied targets for a remote char's attack; buildAttackTargets turns them into
   * attackTargets and nulls each array after use, so each list applies to one attack only.
   */
  public Mob[] pendingItems;
  public GameChar[] pendingChars;
  /**
   * Element 0 is a tick counter and elements 1 and 2 the destination x and y; update() waits about
   * ten ticks, teleports, and nulls the array.
   */
  public short[] respawnData;

  // ---- TRẠNG THÁI ĐỐI PHƯƠNG ----
  public int lastAttackerId = -9999, lastTargetId = -9999;
  /**
   * Counts down every other tick. paint() shows one of three icons for the ranges 1..29, 31..59
   * and 61..89, and update() zeroes the timer when it reaches 30 or 60, so each band ends at its
   * lower edge.
   */
  public byte emoteTimer;                   // emote show timer
  public int lastX, lastY;
  public boolean isDead;
  public Vector pendingEffects = new Vector<>();
  /**
   * Indexed [poseId][part][field] with 30 poses; parts are weapon, body, hand and leg (0 to 3) as
   * paintBody uses them, and fields are a frame index into the part's SpriteSet, an x offset, and
   * a y distance above the feet.
   */
  public static int[][][] partOffsets;

  // ---- NỘI BỘ ----
  private static GameChar mainInstance;
  private int fallSpeed;
  /**
   * update() and the state handlers compare the live position against these to decide when to call
   * sendMove; nothing here writes them.
   */
  public int startX, startY;           // last position sent to the server
  public int extraStat, bonusStat, reserveStat, spareStat;
  /**
   * Queue of path steps appended by moveTo() and taken from the front by the remote branch of
   * update(), which loads each into moveTarget.
   */
  public Vector moveSteps = new Vector<>();
  public static boolean mainLoadedFlag;
  public static boolean mainSpawnFlag;
  /**
   * When true, the local char drops moveTarget every tick, which turns click-to-move off.
   */
  public boolean hasMoveTarget;
  public boolean showHeadIcon;
  public MoveStep moveTarget;
  /**
   * Indexes into Game2.spriteSets used by paintBody; equipItem, refreshStatus and
   * readItemBodyToBag keep leg, hand and body in step with worn items.
   */
  public short weaponSlot, bodySlot, handSlot, legSlot;
  /**
   * -1 means no effect is playing; playEffect sets 0 and paint() advances it every other tick
   * until it runs past the effect's frames.
   */
  private int effectFrame = -1;
  public int secondEffectFrame = -1;
  private AnimData effectData;
  public AnimData secondEffectData;
  /**
   * Index into the current attack frame list; paint() advances it once per drawn frame, and
   * update() reads it to fire targeting and to end the attack.
   */
  private int skillStep;
  /**
   * Up to three overlay animations (A, B, C) started by attack frames; an offset of 0 means "not
   * yet read" and is filled from the current frame when the overlay is drawn.
   */
  private int partAFrame, partBFrame, partCFrame;  // effect frames
  private int partAX, partBX, partCX, partAY, partBY, partCY; // offsets
  private AnimData partAEffect = null, partBEffect = null, partCEffect = null; // current effects
  public Summon summon = null;
  public AttackSet attackSet;
  private AttackTarget[] attackTargets;
  private int attackKind; // 0: primary sequence, otherwise alternate sequence
  /**
   * While positive, update() forces pose 21 and skips the whole state switch, so the char freezes
   * in place; set to 4 by a hit.
   */
  private byte hitStun;
  /**
   * Shared by all chars. collectTargets sets it when the player cycles targets; while it is set,
   * auto-targeting keeps the chosen targets as long as any of them stays in view.
   */
  public static boolean targetLocked;
  /**
   * A nonzero pair makes the next update() enter state 5 toward it and then zero both, so a
   * request to (0,0) cannot be expressed.
   */
  public short pendingX, pendingY;
  public boolean busy;
  /**
   * syncSkill stores the last skill here and switches back to it when restoreSkill is set or the
   * current skill is not in group 1.
   */
  private SkillEffect savedSkill;
  public boolean restoreSkill;

  static {
    Static.regClass(16);
    cinitclone();
  }

  /**
   * Builds the pose table and clears targetLocked; it can run again after clears() has nulled
   * partOffsets, which paintBody needs. Rows 8 to 11 give only a weapon entry and leave the other
   * three parts at frame 0 with zero offsets.
   */
  public static void cinitclone() {
    partOffsets = new int[][][]{
            {new int[]{0, -10, 32}, new int[]{1, -7, 7}, new int[]{1, -11, 15}, new int[]{1, -9, 45}},//0
            {new int[]{0, -10, 33}, new int[]{1, -7, 7}, new int[]{1, -11, 16}, new int[]{1, -9, 46}},//1
            {new int[]{1, -10, 33}, new int[]{2, -10, 11}, new int[]{2, -9, 16}, new int[]{1, -12, 49}},//2
            {new int[]{1, -10, 32}, new int[]{3, -11, 9}, new int[]{3, -11, 16}, new int[]{1, -13, 47}},//3
            {new int[]{1, -10, 34}, new int[]{4, -9, 9}, new int[]{4, -8, 16}, new int[]{1, -12, 47}},//4
            {new int[]{1, -10, 34}, new int[]{5, -11, 11}, new int[]{5, -10, 17}, new int[]{1, -13, 49}},//5
            {new int[]{1, -10, 33}, new int[]{6, -9, 9}, new int[]{6, -8, 16}, new int[]{1, -12, 47}},//6
            {new int[]{0, -9, 36}, new int[]{7, -5, 15}, new int[]{7, -10, 21}, new int[]{1, -8, 49}},//7
            {new int[]{4, -13, 26}, new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}},//8
            {new int[]{5, -13, 25}, new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}},//9
            {new int[]{6, -12, 26}, new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}},//10
            {new int[]{7, -13, 25}, new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}},//11
            {new int[]{0, -9, 35}, new int[]{8, -4, 13}, new int[]{8, -14, 27}, new int[]{1, -9, 49}},//12
            {new int[]{0, -9, 31}, new int[]{9, -11, 8}, new int[]{10, -10, 17}, new int[]{0, 0, 0}},//13
            {new int[]{2, -7, 33}, new int[]{9, -11, 8}, new int[]{11, -8, 15}, new int[]{0, 0, 0}},//14
            {new int[]{2, -8, 32}, new int[]{9, -11, 8}, new int[]{12, -8, 14}, new int[]{0, 0, 0}},//15
            {new int[]{2, -7, 32}, new int[]{9, -11, 8}, new int[]{13, -12, 15}, new int[]{0, 0, 0}},//16
            {new int[]{0, -11, 31}, new int[]{9, -11, 8}, new int[]{14, -15, 18}, new int[]{0, 0, 0}},//17
            {new int[]{2, -9, 32}, new int[]{9, -11, 8}, new int[]{15, -13, 19}, new int[]{0, 0, 0}},//18
            {new int[]{2, -9, 31}, new int[]{9, -11, 8}, new int[]{16, -7, 22}, new int[]{0, 0, 0}},//19
            {new int[]{2, -9, 32}, new int[]{9, -11, 8}, new int[]{17, -11, 18}, new int[]{0, 0, 0}},//20
            {new int[]{3, -12, 34}, new int[]{8, -4, 13}, new int[]{8, -15, 25}, new int[]{1, -10, 46}},//21
            {new int[]{0, -9, 32}, new int[]{8, -4, 9}, new int[]{10, -10, 18}, new int[]{0, 0, 0}},//22
            {new int[]{2, -7, 34}, new int[]{8, -4, 9}, new int[]{11, -8, 16}, new int[]{0, 0, 0}},//23
            {new int[]{2, -8, 33}, new int[]{8, -4, 9}, new int[]{12, -8, 15}, new int[]{0, 0, 0}},//24
            {new int[]{2, -7, 33}, new int[]{8, -4, 9}, new int[]{13, -12, 16}, new int[]{0, 0, 0}},//25
            {new int[]{0, -11, 32}, new int[]{7, -5, 9}, new int[]{14, -15, 19}, new int[]{0, 0, 0}},//26
            {new int[]{2, -9, 33}, new int[]{7, -5, 9}, new int[]{15, -13, 20}, new int[]{0, 0, 0}},//27
            {new int[]{2, -9, 32}, new int[]{7, -5, 9}, new int[]{16, -7, 23}, new int[]{0, 0, 0}},//28
            {new int[]{2, -9, 33}, new int[]{7, -5, 9}, new int[]{17, -11, 19}, new int[]{0, 0, 0}},//29
    };
    targetLocked = false;
  }

  /**
   * Returning 0 with no current skill shrinks the auto-target mob box to 10 px on each side of the
   * char.
   */
  private int getSkillRangeX() {
    if (this.currentSkill != null) {
      return this.currentSkill.rangeX;
    } else {
      return 0;
    }
  }

  private int getSkillRangeY() {
    if (this.currentSkill != null) {
      return this.currentSkill.rangeY;
    } else {
      return 0;
    }
  }

  // Constructors
  public GameChar() {
    // Overrides the field default of 5, so a newly created char starts in the remote idle state 6
    // rather than easing toward a spawn point.
    this.state = 6;
  }

  /**
   * Pairs class kinds 1-2, 3-4 and 5-6 into groups 1, 2 and 3; any other kind, including 0, gives
   * 0. classInfo must be set before the call.
   */
  public final int getClassGroup() {
    if (this.classInfo.kind == 1 || this.classInfo.kind == 2)
      return 1;
    else if (this.classInfo.kind == 3 || this.classInfo.kind == 4) {
      return 2;
    } else if (this.classInfo.kind == 5 || this.classInfo.kind == 6) {
      return 3;
    }

    return 0;
  }

  /**
   * Check if char belong to second class group
   */
  public final boolean isSecondKind() {
    // buildAttackTargets uses the even kinds 2, 4 and 6 to swap its fixed 100 by 30 px splash box
    // for the current skill's own rangeX/rangeY.
    if (this.classInfo.kind == 2 || this.classInfo.kind == 4 || this.classInfo.kind == 6) {
      return true;
    }
    return false;
  }

  public static GameChar getMain() {
    // Created lazily and marked as both player and main; after resetMain() the next call builds a
    // fresh instance, so fields such as bagItems start out empty again.
    if (mainInstance == null) {
      mainInstance = new GameChar();
      mainInstance.isPlayer = true;
      mainInstance.isMain = true;
    }
    return mainInstance;
  }

  public static void resetMain() {
    mainInstance = null;
  }

  /**
   * Reads a signed byte and two unsigned shorts in this order, which must match the packet layout.
   * If a read fails, fields read before it keep their new values and the rest keep the old ones.
   */
  public final void readParam(Packet packet) {
    try {
      this.jumpSpeed = packet.getStream().readByte();
      this.maxHp = packet.getStream().readUnsignedShort();
      this.maxMp = packet.getStream().readUnsignedShort();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.readParam()");
    }
  }

  /**
   * Works in three passes: collect unlocked stackable items, merge later stacks of an equal item
   * with the same equipped flag into the first, then shift every item down into the lowest free
   * slot while keeping order. Example: [A×5, empty, A×3, B] becomes [A×8, B, empty, empty]. The
   * merge clears bagItems[other.slot], so each item's slot must match its array index.
   */
  public final void bagSort() {
    try {
      Vector stackables = new Vector<>();
      for (int i = 0; i < this.bagItems.length; i++) {
        ItemSlot item;
        if ((item = this.bagItems[i]) != null && item.info.stackable && !item.locked) {
          stackables.addElement(item);
        }
      }
      // merge stacks of the same item
      for (int i = 0; i < stackables.size(); i++) {
        ItemSlot item;
        if ((item = (ItemSlot) stackables.elementAt(i)) != null) {
          for (int j = i + 1; j < stackables.size(); j++) {
            ItemSlot other;
            if ((other = (ItemSlot) stackables.elementAt(j)) != null && item.info.equals(other.info)
                    && item.equipped == other.equipped) {
              item.count += other.count;
              this.bagItems[other.slot] = null;
              stackables.setElementAt(null, j);
            }
          }
        }
      }
      // move items into the first free slots
      for (int i = 0; i < this.bagItems.length; i++) {
        if (this.bagItems[i] != null) {
          // bagItems[i] is occupied here, so the search finds a free slot only below i and the
          // item never moves up.
          for (int j = 0; j <= i; j++) {
            if (this.bagItems[j] == null) {
              this.bagItems[j] = this.bagItems[i];
              this.bagItems[j].slot = j;
              this.bagItems[i] = null;
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.bagSort()");
    }
  }

  /**
   * Same merge-then-compact algorithm as bagSort, applied to boxItems; an item's slot must equal
   * its box index for the merge to clear the right entry.
   */
  public final void boxSort() {
    try {
      Vector stackables = new Vector<>();
      for (int i = 0; i < this.boxItems.length; i++) {
        ItemSlot item;
        if ((item = this.boxItems[i]) != null && item.info.stackable && !item.locked) {
          stackables.addElement(item);
        }
      }
      // merge stacks of the same item
      for (int i = 0; i < stackables.size(); i++) {
        ItemSlot item;
        if ((item = (ItemSlot) stackables.elementAt(i)) != null) {
          for (int j = i + 1; j < stackables.size(); j++) {
            ItemSlot other;
            if ((other = (ItemSlot) stackables.elementAt(j)) != null && item.info.equals(other.info)
                    && item.equipped == other.equipped) {
              item.count += other.count;
              this.boxItems[other.slot] = null;
              stackables.setElementAt(null, j);
            }
          }
        }
      }
      // move items into the first free slots
      for (int i = 0; i < this.boxItems.length; i++) {
        if (this.boxItems[i] != null) {
          for (int j = 0; j <= i; j++) {
            if (this.boxItems[j] == null) {
              this.boxItems[j] = this.boxItems[i];
              this.boxItems[j].slot = j;
              this.boxItems[i] = null;
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.boxSort()");
    }
  }

  /**
   * Swaps the bag item into the equip slot numbered by its info.type: the new item gets status 5,
   * and any item already worn there returns to the same bag index with status 3. Example:
   * equipping from bag slot 4 while slot type 2 is occupied puts the old item in bag slot 4.
   * Nothing changes when canEquip() is false.
   */
  public final void equipItem(int bagIndex) {
    ItemSlot item;
    if ((item = this.bagItems[bagIndex]).canEquip()) {
      item.equipped = true;
      item.status = 5;
      ItemSlot old = this.equipItems[item.info.type];
      this.bagItems[bagIndex] = null;
      if (old != null) {
        old.status = 3;
        this.equipItems[item.info.type] = null;
        old.slot = bagIndex;
        this.bagItems[bagIndex] = old;
      }
      item.slot = item.info.type;
      this.equipItems[item.slot] = item;
      // Rescans all worn items and copies visualId for types 1, 2 and 6 into the leg, hand and
      // body slots; other types leave the visual slots as they were.
      for (int i = 0; i < this.equipItems.length; i++) {
        ItemSlot worn;
        if ((worn = this.equipItems[i]) != null) {
          if (worn.info.type == 1) {
            this.legSlot = worn.info.visualId;
          } else if (worn.info.type == 2) {
            this.handSlot = worn.info.visualId;
          } else if (worn.info.type == 6) {
            this.bodySlot = worn.info.visualId;
          }
        }
      }
    }
  }

  /**
   * Linear search comparing each entry's skill with equals(); returns the first match or null.
   */
  public final SkillEffect findSkill(SkillInfo info) {
    for (int i = 0; i < this.skillList.size(); i++) {
      if (((SkillEffect) this.skillList.elementAt(i)).skill.equals(info)) {
        return (SkillEffect) this.skillList.elementAt(i);
      }
    }
    return null;
  }

  private boolean inSafeZone() {
    // True when the position lies inside any spawn rectangle from MapLoader.spawns, with all four
    // edges inclusive.
    int i = MapLoader.spawns.size();
    for (byte b = 0; b < i; b++) {
      Spawn spawn = (Spawn) MapLoader.spawns.elementAt(b);
      if (this.posX >= spawn.left && this.posX <= spawn.right && this.posY >= spawn.top && this.posY <= spawn.bottom) {
        return true;
      }
    }
    return false;
  }

  /**
   * One simulation tick. The order is floating text, emote timer, attack housekeeping, buffs,
   * camera, targeting or path replay, the state switch, and last the pending-move and respawn
   * handling; several early returns skip the later parts.
   */
  public void update() {

    if (this.floatingText != null) {
      // The text bobs around a point 60 px above the char, x shifting by (3 - tick % 6) * 6, from
      // +18 down to -12. It moves only when more than 50 px from that point, by a tenth of the
      // gap: an 80 px gap moves it 8 px.
      this.floatingText.targetX = this.posX + (3 - Dialogs.tick % 6) * 6;
      this.floatingText.targetY = this.posY - 60;
      int xd = this.floatingText.targetX - this.floatingText.x;
      int yd = this.floatingText.targetY - this.floatingText.y;

      if (xd > 50 || xd < -50)
        this.floatingText.x += xd / 10;
      if (yd > 50 || yd < -50)
        this.floatingText.y += yd / 10;
      this.floatingText.update();
    }
    if (this.emoteTimer > 0 && Dialogs.tick % 2 == 0) {
      // Decrements every other tick; hitting 30 or 60 clears the timer, so a value started at 59
      // shows its icon until 30 and then stops.
      this.emoteTimer--;
      if (this.emoteTimer == 30 || this.emoteTimer == 60)
        this.emoteTimer = 0;
    }
    // Attack housekeeping is skipped in states 14 and 5.
    if (this.state != 14 && this.state != 5) {
      // A target mob in state 0 cancels the attack at once and clears all overlays and the summon.
      // Remote chars drop to state 1 on ground (tile flag 2) or 6 in the air; the local char keeps
      // its state.
      if (this.attackSet != null && this.targetItem != null && this.targetItem.state == 0) {
        if (!this.isPlayer) {
          if ((MapLoader.tileFlags(this.posX, this.posY) & 2) == 2)
            this.state = 1;
          else {
            this.state = 6;
          }
        }
        this.skillStep = 0;
        this.attackSet = null;
        this.partCEffect = null;
        this.partBEffect = null;
        this.partAEffect = null;
        this.partCFrame = 0;
        this.partBFrame = 0;
        this.partAFrame = 0;
        this.targetItem = null;
        this.attackTargets = null;
        this.summon = null;
      }
      // The attack ends when paint() has pushed skillStep past the last frame, but only once no
      // summon is alive.
      if (this.attackSet != null && this.summon == null && this.skillStep >= getAttackFrames().length) {
        if (!this.isPlayer) {
          if ((MapLoader.tileFlags(this.posX, this.posY) & 2) == 2)
            this.state = 1;
          else {
            this.state = 6;
          }
        }

        this.skillStep = 0;
        this.attackSet = null;
        this.partCEffect = null;
        this.partBEffect = null;
        this.partAEffect = null;
        this.partCFrame = 0;
        this.partBFrame = 0;
        this.partAFrame = 0;
        this.summon = null;
      }

      AttackSpec[] animList;
      // The hit point is the frame where skillStep == length - length / 3: 9 frames give step 6,
      // 10 frames give 7. For the local char, group-2 skills only send a refresh and call
      // syncSkill; any other skill builds targets when a mob or attackable char is selected.
      if ((animList = getAttackFrames()) != null)
        if (this.isPlayer && this.currentSkill.skill.group == 2) {
          if (this.skillStep == animList.length - animList.length / 3) {
            ServerConnection.getConnection().sendRefresh();
            syncSkill();
          }
        } else if ((this.targetItem != null || !this.isPlayer && this.targetChar != null
                || this.isPlayer && this.targetChar != null && canAttack(this.targetChar))
                && this.summon == null
                && this.skillStep == animList.length - animList.length / 3) {
          buildAttackTargets();
          if (this.isPlayer)
            syncSkill();
        }
    }
    if (this.floatingText != null) {
      this.floatingText.update();
    }

    if (this.summon != null) {
      this.summon.update();
    }

    // Buff kinds 0 and 12 add the amount to both HP and MP, 4 and 17 add it to HP, and 13 drains
    // 3% of maxHp per tick without dropping below 1 (maxHp 500 drains 15). All of these run only
    // while Dialogs.autoAttack is on, and only for a living char.
    if (this.curHp > 0) {
      for (int i = 0; i < this.effectList.size(); i++) {
        Buff buff;
        if ((buff = (Buff) this.effectList.elementAt(i)).effect.kind != 0 && buff.effect.kind != 12) {
          if (buff.effect.kind != 4 && buff.effect.kind != 17) {
            if (buff.effect.kind == 13 && Dialogs.autoAttack) {
              this.curHp -= this.maxHp * 3 / 100;
              if (this.curHp <= 0) {
                this.curHp = 1;
              }
            }
          } else if (Dialogs.autoAttack) {
            this.curHp += buff.amount;
          }
        } else if (Dialogs.autoAttack) {
          this.curHp += buff.amount;
          this.curMp += buff.amount;
        }
      }
      // Flat regeneration gated by Dialogs.autoPickup, followed by clamping both pools to their
      // maximum.
      if (this.hpBonus > 0 && Dialogs.autoPickup) {
        this.curHp += this.hpBonus;
      }
      if (this.mpBonus > 0 && Dialogs.autoPickup) {
        this.curMp += this.mpBonus;
      }
      if (this.curHp > this.maxHp) {
        this.curHp = this.maxHp;
      }
      if (this.curMp > this.maxMp) {
        this.curMp = this.maxMp;
      }
    }

    if (this.isMain) {
      // The camera leads toward the facing side by Game2.scroll: posX 300, offsetX 120, scroll 20,
      // facing -1 gives cameraX 160.
      Game2.cameraX = this.posX - Game2.offsetX + Game2.scroll * this.facing;
      Game2.cameraY = this.posY - Game2.offsetY;
    }

    this.tickCounter = (this.tickCounter + 1) % 100;

    // auto-targeting for the own char, path following for others
    targeting:
    {
      if (this.isPlayer) {
        if (this.targetChar != null && !Game2.chars.contains(this.targetChar)) {
          this.targetChar = null;
        }
        // Keeps the local char at least 10 px inside both map edges and kills horizontal speed at
        // the edge.
        if (this.posX < 10) {
          this.velX = 0;
          this.posX = 10;
        } else if (this.posX > MapLoader.width - 10) {
          this.posX = MapLoader.width - 10;
          this.velX = 0;
        }
        // The first time the local char stands inside a spawn area it sends move and action,
        // raises both flags and resets the dialogs. It returns, so the state switch, pending move
        // and respawn do not run this tick, and mainLoadedFlag stops a repeat until clears().
        if (this.isPlayer && !mainLoadedFlag && inSafeZone()) {
          ServerConnection.getConnection().sendMove();
          ServerConnection.getConnection().sendAction();
          mainSpawnFlag = true;
          mainLoadedFlag = true;
          Dialogs.reset();
          Dialogs.clearView();
          return;
        }
        // Position sync after moving 90 px or more on either axis, but not while falling (state 4)
        // and not while below the last sent y: startY 200 and posY 210 sends nothing.
        if (this.state != 4 && (MathUtil.abs(this.posX - this.startX) >= 90
                || MathUtil.abs(this.posY - this.startY) >= 90) && this.posY - this.startY <= 0 && this.isPlayer) {
          ServerConnection.getConnection().sendMove();
        }
        if (this.hasMoveTarget) {
          this.moveTarget = null;
        }
        // Click-to-move runs toward moveTarget.x at jumpSpeed and clears the target within 10 px;
        // posX 100 and target 95 differ by 5, so the target is dropped.
        if (this.moveTarget != null && (this.state == 1 || this.state == 2)) {
          this.state = 2;
          if (this.posX - this.moveTarget.x > 0) {
            this.facing = -1;
            if (this.posX - this.moveTarget.x <= 10) {
              this.moveTarget = null;
            }
          } else {
            this.facing = 1;
            if (this.posX - this.moveTarget.x >= -10) {
              this.moveTarget = null;
            }
          }
          if (this.moveTarget != null) {
            this.velX = this.jumpSpeed * this.facing;
            this.velY = 0;
          }
        }
        if (targetLocked && this.targetChar != null
                && (this.targetChar.state == 15 || this.targetChar.isDead)) {
          this.targetChar = null;
        }

        // The auto-target scan runs on odd ticks and only while the current targetChar cannot be
        // attacked. Class kinds 0, 1, 3 and 5 get 40 px more reach upward in the mob box.
        if (Dialogs.tick % 2 != 0 && !canAttack(this.targetChar)) {
          int extraAbove = 0;
          if (this.classInfo.kind == 0 || this.classInfo.kind == 1 || this.classInfo.kind == 3
                  || this.classInfo.kind == 5) {
            extraAbove = 40;
          }
          // Slot per target kind: 0 mob, 1 npc, 2 char, 3 drop. -1 means nothing of that kind was
          // picked by a scan this tick.
          int[] distance = new int[]{-1, -1, -1, -1};

          // The view rectangle is widened 10 px at both sides and at the bottom, with
          // Game2.bottomInset taken off the bottom.
          int viewLeft = Game2.viewX - 10;
          int viewRight = Game2.viewX + Dialogs.viewWidth + 10;
          int viewTop = Game2.viewY;
          int viewBottom = Game2.viewY + Dialogs.viewHeight - Game2.bottomInset + 10;

          // While locked, every current target is kept if at least one of them is still inside the
          // view rectangle (a mob must also not be in state 0 or 1); otherwise the lock is
          // released and the scans below run.
          if (targetLocked) {
            if (this.targetItem != null && this.targetItem.state != 1
                    && this.targetItem.state != 0 && viewLeft <= this.targetItem.x
                    && this.targetItem.x <= viewRight && viewTop <= this.targetItem.y
                    && this.targetItem.y <= viewBottom
                    || this.targetNpc != null && viewLeft <= this.targetNpc.posX
                    && this.targetNpc.posX <= viewRight && viewTop <= this.targetNpc.posY
                    && this.targetNpc.posY <= viewBottom
                    || this.targetChar != null && viewLeft <= this.targetChar.posX
                    && this.targetChar.posX <= viewRight && viewTop <= this.targetChar.posY
                    && this.targetChar.posY <= viewBottom
                    || this.targetPortal != null && viewLeft <= this.targetPortal.x
                    && this.targetPortal.x <= viewRight && viewTop <= this.targetPortal.y
                    && this.targetPortal.y <= viewBottom)
              break targeting;
            targetLocked = false;
          }

          // Distances use the larger of |dx| and |dy|: dx 30 and dy 40 count as 40. With no drop
          // selected, only drops within 48 px on both axes qualify; a kept drop ends targeting,
          // and a lost one is replaced by the nearest drop anywhere in view.
          if (this.targetPortal == null) {
            for (int i = 0; i < Game2.drops.size(); i++) {
              Drop drop = (Drop) Game2.drops.elementAt(i);
              int xp = Math.abs(getMain().posX - drop.x);
              int yp = Math.abs(getMain().posY - drop.y);
              int min = xp > yp ? xp : yp;
              if (xp <= 48 && yp <= 48 && (this.targetPortal == null || min < distance[3])) {
                this.targetPortal = drop;
                distance[3] = min;
              }
            }
          } else {
            if (viewLeft <= this.targetPortal.x && this.targetPortal.x <= viewRight && viewTop <= this.targetPortal.y
                    && this.targetPortal.y <= viewBottom) {
              selectTarget(3);
              break targeting;
            }
            this.targetPortal = null;
            for (int i = 0; i < Game2.drops.size(); i++) {
              Drop drop = (Drop) Game2.drops.elementAt(i);
              int xp = Math.abs(getMain().posX - drop.x);
              int yp = Math.abs(getMain().posY - drop.y);
              int min = xp > yp ? xp : yp;
              if (viewLeft <= drop.x && drop.x <= viewRight && viewTop <= drop.y && drop.y <= viewBottom
                      && (this.targetPortal == null || min < distance[3])) {
                this.targetPortal = drop;
                distance[3] = min;
              }
            }
          }

          // Mob search box: skill range plus 10 px sideways. Vertically it runs from rangeY +
          // extraAbove above down to rangeY below, capped at 30 px below. Example: posY 200, rangeY
          // 50, extraAbove 40 gives y 110..230 (250 is capped).
          int mobLeft = getMain().posX - getMain().getSkillRangeX() - 10;
          int mobRight = getMain().posX + getMain().getSkillRangeX() + 10;
          int mobTop = getMain().posY - getMain().getSkillRangeY() - extraAbove;
          int mobBottom;
          if ((mobBottom = getMain().posY + getMain().getSkillRangeY()) > getMain().posY + 30) {
            mobBottom = getMain().posY + 30;
          }

          // Same keep-or-rescan pattern: an existing mob that is alive (not state 0 or 1) and
          // inside the box ends targeting as the choice; otherwise the nearest mob inside the box
          // is taken.
          if (this.targetItem == null) {
            for (int i = 0; i < Game2.mobs.size(); i++) {
              Mob mon = (Mob) Game2.mobs.elementAt(i);
              int xp = Math.abs(getMain().posX - mon.x);
              int yp = Math.abs(getMain().posY - mon.y);
              int min = xp > yp ? xp : yp;
              if (mobLeft <= mon.x && mon.x <= mobRight && mobTop <= mon.y && mon.y <= mobBottom
                      && (this.targetItem == null || min < distance[0])) {
                this.targetItem = mon;
                distance[0] = min;
              }
            }
          } else {
            if (this.targetItem.state != 1 && this.targetItem.state != 0
                    && mobLeft <= this.targetItem.x && this.targetItem.x <= mobRight && mobTop <= this.targetItem.y
                    && this.targetItem.y <= mobBottom) {
              selectTarget(0);
              break targeting;
            }
            this.targetItem = null;
            for (int i = 0; i < Game2.mobs.size(); i++) {
              Mob mon = (Mob) Game2.mobs.elementAt(i);
              int xp = Math.abs(getMain().posX - mon.x);
              int yp = Math.abs(getMain().posY - mon.y);
              int min = xp > yp ? xp : yp;
              if (mobLeft <= mon.x && mon.x <= mobRight && mobTop <= mon.y && mon.y <= mobBottom
                      && (this.targetItem == null || min < distance[0])) {
                this.targetItem = mon;
                distance[0] = min;
              }
            }
          }

          // The npc box reaches 80 px sideways and 30 px vertically, and shrinks to 20 by 10 px
          // around npcs whose info.id is 13. Npcs in state 15 are skipped, and on mapType 1 no npc
          // is considered.
          int npcLeft = getMain().posX - 80;
          int npcRight = getMain().posX + 80;
          int npcTop = getMain().posY - 30;
          int npcBottom = getMain().posY + 30;

          if (this.targetNpc != null && this.targetNpc.info.id == 13) {
            npcLeft = getMain().posX - 20;
            npcRight = getMain().posX + 20;
            npcTop = getMain().posY - 10;
            npcBottom = getMain().posY + 10;
          }
          if (this.targetNpc == null) {
            for (int i = 0; i < Game2.npcs.size(); i++) {
              ItemTypes npc;
              if ((npc = (ItemTypes) Game2.npcs.elementAt(i)).state != 15
                      && MapLoader.mapType != 1) {
                int xp = Math.abs(getMain().posX - npc.posX);
                int yp = Math.abs(getMain().posY - npc.posY);
                int min = xp > yp ? xp : yp;

                npcLeft = getMain().posX - 80;
                npcRight = getMain().posX + 80;
                npcTop = getMain().posY - 30;
                npcBottom = getMain().posY + 30;

                if (npc.info.id == 13) {
                  npcLeft = getMain().posX - 20;
                  npcRight = getMain().posX + 20;
                  npcTop = getMain().posY - 10;
                  npcBottom = getMain().posY + 10;
                }

                if (npcLeft <= npc.posX && npc.posX <= npcRight && npcTop <= npc.posY && npc.posY <= npcBottom
                        && (this.targetNpc == null || min < distance[1])) {
                  this.targetNpc = npc;
                  distance[1] = min;
                }
              }
            }
          } else {
            if (npcLeft <= this.targetNpc.posX && this.targetNpc.posX <= npcRight && npcTop <= this.targetNpc.posY
                    && this.targetNpc.posY <= npcBottom) {
              selectTarget(1);
              break targeting;
            }
            clearAttackTarget();
            for (int i = 0; i < Game2.npcs.size(); i++) {
              ItemTypes npc;
              if ((npc = (ItemTypes) Game2.npcs.elementAt(i)).state != 15
                      && MapLoader.mapType != 1) {
                int xp = Math.abs(getMain().posX - npc.posX);
                int yp = Math.abs(getMain().posY - npc.posY);
                int min = xp > yp ? xp : yp;

                npcLeft = getMain().posX - 80;
                npcRight = getMain().posX + 80;
                npcTop = getMain().posY - 30;
                npcBottom = getMain().posY + 30;
                if (npc.info.id == 13) {
                  npcLeft = getMain().posX - 20;
                  npcRight = getMain().posX + 20;
                  npcTop = getMain().posY - 10;
                  npcBottom = getMain().posY + 10;
                }
                if (npcLeft <= npc.posX && npc.posX <= npcRight && npcTop <= npc.posY && npc.posY <= npcBottom
                        && (this.targetNpc == null || min < distance[1])) {
                  this.targetNpc = npc;
                  distance[1] = min;
                }
              }
            }
          }
          // On mapType 1 any char with a nonzero teamType is a candidate; elsewhere only live
          // chars with a negative playerNo. States 14 and 5 are always skipped, as is the whole
          // scan while a pending move is set. These candidates are tested against the npc bounds.
          if (this.targetChar == null) {
            for (int i = 0; i < Game2.chars.size(); i++) {
              GameChar mChar = (GameChar) Game2.chars.elementAt(i);
              if ((MapLoader.mapType != 1 ? mChar.state != 15 && !mChar.isDead && mChar.playerNo < 0
                      : mChar.teamType != 0) && this.pendingX == 0 && this.pendingY == 0
                      && mChar.state != 14 && mChar.state != 5) {
                int xp = Math.abs(getMain().posX - mChar.posX);
                int yp = Math.abs(getMain().posY - mChar.posY);
                int minVal = xp > yp ? xp : yp;

                if (npcLeft <= mChar.posX && mChar.posX <= npcRight && npcTop <= mChar.posY && mChar.posY <= npcBottom
                        && (this.targetChar == null || minVal < distance[2])) {
                  this.targetChar = mChar;
                  distance[2] = minVal;
                }
              }
            }
          } else {
            if (npcLeft <= this.targetChar.posX && this.targetChar.posX <= npcRight && npcTop <= this.targetChar.posY
                    && this.targetChar.posY <= npcBottom && this.targetChar.state != 15 && !this.targetChar.isDead) {
              selectTarget(2);
              break targeting;
            }

            this.targetChar = null;
            for (int i = 0; i < Game2.chars.size(); i++) {
              GameChar mChar = (GameChar) Game2.chars.elementAt(i);
              if ((MapLoader.mapType != 1 ? mChar.state != 15 && !mChar.isDead && mChar.playerNo < 0
                      : mChar.teamType != 0) && this.pendingX == 0 && this.pendingY == 0
                      && mChar.state != 14 && mChar.state != 5) {
                int xp = Math.abs(getMain().posX - mChar.posX);
                int yp = Math.abs(getMain().posY - mChar.posY);
                int minVal = xp > yp ? xp : yp;
                if (npcLeft <= mChar.posX && mChar.posX <= npcRight && npcTop <= mChar.posY && mChar.posY <= npcBottom
                        && (this.targetChar == null || minVal < distance[2])) {
                  this.targetChar = mChar;
                  distance[2] = minVal;
                }
              }
            }
          }

          // keep only the nearest kind of target
          int nearestKind = -1;
          // Picks the kind with the smallest found distance, ties going to the lower slot. Example
          // {-1, 50, 30, -1} gives 2, so the char stays and the mob, npc and drop are cleared.
          // With nothing found, -1 reaches selectTarget and nothing is cleared.
          for (int i = 0; i < distance.length; i++) {
            if (nearestKind == -1) {
              if (distance[i] != -1)
                nearestKind = i;
            } else if (distance[i] < distance[nearestKind] && distance[i] != -1) {
              nearestKind = i;
            }
          }

          selectTarget(nearestKind);
        }
      } else {
        // Every 20 ticks the name is hidden when another char stands on the same y within 35 px,
        // or 1 to 31 px higher within 24 px sideways, or an npc stands on the same y within 24 px.
        // A failed elementAt leaves the entry null and it is skipped.
        if (Dialogs.tick % 20 == 0 && this.playerNo >= 0) {
          this.nameShown = true;
          for (int i = 0; i < Game2.chars.size(); i++) {
            GameChar mChar = null;
            try {
              mChar = (GameChar) Game2.chars.elementAt(i);
            } catch (Exception e) {
            }

            if (mChar != null && !mChar.equals(this) && ((mChar.posY == this.posY
                    && MathUtil.abs(mChar.posX - this.posX) < 35)
                    || (this.posY - mChar.posY < 32 && this.posY - mChar.posY > 0
                    && MathUtil.abs(mChar.posX - this.posX) < 24))) {
              this.nameShown = false;
            }
          }

          for (int i = 0; i < Game2.npcs.size(); i++) {
            ItemTypes npc = null;
            try {
              npc = (ItemTypes) Game2.npcs.elementAt(i);
            } catch (Exception e) {
            }

            if (npc != null && npc.posY == this.posY && MathUtil.abs(npc.posX - this.posX) < 24) {
              this.nameShown = false;
            }
          }
        }

        // Remote path replay. Within 4 px on both axes the char snaps to the step and then stands
        // (state 1, with dust) if ground is there, or starts falling. Otherwise it halves the x
        // gap each tick (100 toward 140 goes 120, 130, 135, ...), falls with gravity toward a
        // lower target, and eases in both axes toward a higher one.
        if (this.state == 1 || this.state == 6) {
          boolean stepDone = false;
          if (this.moveTarget != null) {
            if (absVal(this.moveTarget.x - this.posX) < 4 && absVal(this.moveTarget.y - this.posY) < 4) {
              this.posX = this.moveTarget.x;
              this.posY = this.moveTarget.y;
              this.moveTarget = null;
              if ((MapLoader.tileFlags(this.posX, this.posY) & 2) == 2) {
                this.state = 1;
                Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
                Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
              } else {
                this.state = 4;
                this.velY = 0;
              }
              stepDone = true;
            } else if (this.posY == this.moveTarget.y) {
              if (this.posX != this.moveTarget.x) {
                this.posX = (this.posX + this.moveTarget.x) / 2;
                this.poseId = Dialogs.tick % 5 + 2;
              }
            } else if (this.posY < this.moveTarget.y) {
              this.poseId = 12;
              this.posX = (this.posX + this.moveTarget.x) / 2;
              if (this.velY < 0) {
                this.velY = 0;
              }
              this.posY += this.velY;
              if ((MapLoader.tileFlags(this.posX, this.posY) & 2) == 2) {
                Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
                Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
              }
              this.velY++;
              // Past a fall speed of 16 the vertical gap is halved each tick, which brings a long
              // drop to the step quickly.
              if (this.velY > 16) {
                this.posY = (this.posY + this.moveTarget.y) / 2;
              }
            } else {
              this.poseId = 7;
              this.posX = (this.posX + this.moveTarget.x) / 2;
              this.posY = (this.posY + this.moveTarget.y) / 2;
            }
          } else {
            stepDone = true;
          }
          // Takes the next step from the front of the queue. Type 2 runs at speed 5, type 3 jumps
          // with velY -10 and velX = |dx| / 9 (a 90 px gap gives 10), type 4 falls with that same
          // velX, and any other type teleports.
          if (stepDone && this.moveSteps.size() > 0) {
            this.moveTarget = (MoveStep) this.moveSteps.firstElement();
            this.moveSteps.removeElementAt(0);
            if (this.moveTarget.type == 2) {
              this.state = 2;
              if (this.posX - this.moveTarget.x > 0) {
                this.facing = -1;
              } else if (this.posX - this.moveTarget.x < 0) {
                this.facing = 1;
              }
              this.velX = 5 * this.facing;
              this.velY = 0;
            } else if (this.moveTarget.type == 3) {
              this.state = 3;
              Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
              Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
              if (this.posX - this.moveTarget.x > 0) {
                this.facing = -1;
              } else if (this.posX - this.moveTarget.x < 0) {
                this.facing = 1;
              }
              this.velX = absVal(this.posX - this.moveTarget.x) / 9 * this.facing;
              this.velY = -10;
            } else if (this.moveTarget.type == 4) {
              this.state = 4;
              if (this.posX - this.moveTarget.x > 0) {
                this.facing = -1;
              } else if (this.posX - this.moveTarget.x < 0) {
                this.facing = 1;
              }
              this.velX = absVal(this.posX - this.moveTarget.x) / 9 * this.facing;
              this.velY = 0;
            } else {
              this.posX = this.moveTarget.x;
              this.posY = this.moveTarget.y;
              this.moveTarget = null;
            }
          }
          // Idle animation for state 6: poses 8 to 11 cycle after a jump until animFrame passes 5,
          // then the two-pose idle shows pose 1 for frames 1 to 6 and pose 0 for frames 7 to 10,
          // wrapping after 10.
          if (this.state == 6) {
            if (this.poseId >= 8 && this.poseId <= 11) {
              this.poseId++;
              this.animFrame++;
              if (this.poseId > 11) {
                this.poseId = 8;
              }
              if (this.animFrame > 5) {
                this.poseId = 0;
              }
            }
            if (this.poseId <= 1) {
              this.animFrame++;
              if (this.animFrame > 6) {
                this.poseId = 0;
              } else {
                this.poseId = 1;
              }
              if (this.animFrame > 10) {
                this.animFrame = 0;
              }
            }
          }
        }
      }
    }

    if (this.hitStun > 0) {
      this.poseId = 21;
      this.hitStun--;
    } else {
      switch (this.state) {
        // Standing: on a 31-frame cycle the pose is 0 while animFrame % 15 is below 5 and 1
        // otherwise.
        case 1:
          this.attackBlocked = false;
          this.jumpFlag = false;
          this.velX = 0;
          this.velY = 0;
          this.animFrame++;
          if (this.animFrame > 30) {
            this.animFrame = 0;
          }
          if (this.animFrame % 15 < 5) {
            this.poseId = 0;
          } else {
            this.poseId = 1;
          }
          applyTerrainMarks();
          break;
        // Running. lastDist keeps a remote char's distance to its step so an overshoot can be
        // caught at the end. The pose runs 2 to 6 from animFrame / 2, and a tile with flag 0x40
        // just above the feet halves the speed.
        case 2: {
          // Player đang chạy
          int lastDist = 0;
          if (!this.isPlayer && this.moveTarget != null) {
            lastDist = absVal(this.posX - this.moveTarget.x);
          }
          this.animFrame++;
          if (this.animFrame >= 10) {
            this.animFrame = 0;
            this.hitCount = 0;
          }
          this.poseId = (this.animFrame >> 1) + 2;
          if ((MapLoader.tileFlags(this.posX, this.posY - 1) & 0x40) == 64) {
            this.posX += this.velX >> 1;
          } else {
            this.posX += this.velX;
          }
          // Walls are tested at head height with flag 4 on the right and flag 8 on the left. The
          // local char is snapped flush to the tile edge, while a remote char gives up its step by
          // resetting.
          if (this.facing == 1) {
            if (MapLoader.hasFlag(this.posX + this.halfWidth, this.posY - this.headOffset, 4)) {
              if (this.isPlayer) {
                this.velX = 0;
                this.posX = MapLoader.tileFloor(this.posX + this.halfWidth) - this.halfWidth;
              } else {
                resetMotion();
              }
            }
          } else if (MapLoader.hasFlag(this.posX - this.halfWidth - 1, this.posY - this.headOffset, 8)) {
            if (this.isPlayer) {
              this.velX = 0;
              this.posX = MapLoader.tileFloor(this.posX - this.halfWidth - 1) + MapLoader.tileSize + this.halfWidth;
            } else {
              resetMotion();
            }
          }
          // The local char slows by 1 per tick; at zero it stands and syncs if x moved since the
          // last send.
          if (this.isPlayer) {
            if (this.velX > 0) {
              this.velX--;
            } else if (this.velX < 0) {
              this.velX++;
            } else {
              if (this.posX - this.startX != 0 && this.isPlayer) {
                ServerConnection.getConnection().sendMove();
              }
              this.state = 1;
              this.hitCount = 0;
            }
          }
          // Running off ground (no flag 2 under the feet) makes the local char fall with 3 px/tick
          // of forward speed and targetX 0, so the falling poses are not the jump poses.
          if ((MapLoader.tileFlags(this.posX, this.posY) & 2) != 2) {
            if (this.isPlayer) {
              if (this.posX - this.startX != 0 || this.posY - this.startY != 0) {
                ServerConnection.getConnection().sendMove();
              }
              this.poseId = 7;
              this.state = 4;
              this.velX = 3 * this.facing;
              this.targetX = 0;
            } else {
              resetMotion();
            }
          }
          if (!this.isPlayer && this.moveTarget != null
                  && absVal(this.posX - this.moveTarget.x) > lastDist) {
            resetMotion();
          }
          Dialogs.getEffects().spawn(this.facing, this.posX - (this.facing << 3), this.posY);
          applyTerrainMarks();
          break;
        }
        // Rising jump with gravity of 1 per tick. Hitting y 0 sets velY to -1, which the gravity
        // step turns into 0 in the same tick.
        case 3:
          this.posX += this.velX;
          this.posY += this.velY;
          if (this.posY < 0) {
            this.posY = 0;
            this.velY = -1;
          }
          this.velY++;
          // Remote horizontal speed is clamped so it cannot pass moveTarget.x: 7 px left to go
          // with velX 10 (or any negative velX) gives 7.
          if (!this.isPlayer && this.moveTarget != null) {
            int dis;
            if ((dis = this.moveTarget.x - this.posX) > 0) {
              if (this.velX > dis) {
                this.velX = dis;
              }
              if (this.velX < 0) {
                this.velX = dis;
              }
            } else if (dis < 0) {
              if (this.velX < dis) {
                this.velX = dis;
              }
              if (this.velX > 0) {
                this.velX = dis;
              }
            } else {
              this.velX = dis;
            }
          }
          if (this.animFrame == 0) {
            this.poseId = 7;
          } else {
            this.poseId = 23;
          }
          if (this.canTurn) {
            if (this.velY == -3) {
              this.poseId = 8;
            } else if (this.velY == -2) {
              this.poseId = 9;
            } else if (this.velY == -1) {
              this.poseId = 10;
            } else if (this.velY == 0) {
              this.poseId = 11;
            }
          }
          // Sideways wall tests during a jump apply only within 12 px of the tile edge, so a char
          // can still clear a wall it is already above.
          if (this.facing == 1) {
            if ((MapLoader.tileFlags(this.posX + this.halfWidth, this.posY - 1) & 4) == 4
                    && this.posX <= MapLoader.tileFloor(this.posX + this.halfWidth) + 12) {
              this.posX = MapLoader.tileFloor(this.posX + this.halfWidth) - this.halfWidth;
              this.velX = 0;
            }

          } else if ((MapLoader.tileFlags(this.posX - this.halfWidth, this.posY - 1) & 8) == 8
                  && this.posX >= MapLoader.tileFloor(this.posX - this.halfWidth) + 12) {
            this.posX = MapLoader.tileFloor(this.posX + MapLoader.tileSize - this.halfWidth) + this.halfWidth;
            this.velX = 0;
          }

          // At the apex the local char switches to falling, records fallLimitY and keeps the jump
          // poses (targetX 1) when canTurn is set; a remote char resets instead.
          if (this.velY == 0) {
            if (this.isPlayer) {
              this.fallLimitY = this.posY;
              this.state = 4;
              this.animFrame = 0;
              if (this.canTurn) {
                this.targetX = 1;
              } else {
                this.targetX = 0;
              }
              this.velY = 1;
              if (this.isPlayer && (this.posX - this.startX != 0 || this.posY - this.startY != 0)) {
                ServerConnection.getConnection().sendMove();
              }

            } else {
              resetMotion();
            }
          }
          // Same first-spawn trigger as in the targeting block, but it uses break, so the
          // pending-move and respawn code still run this tick.
          if (this.isPlayer && !mainLoadedFlag && inSafeZone()) {
            ServerConnection.getConnection().sendMove();
            ServerConnection.getConnection().sendAction();
            mainSpawnFlag = true;
            mainLoadedFlag = true;
            Dialogs.reset();
            Dialogs.clearView();

            break;
          }

          if (this.targetY < 0) {
            this.targetY++;
          }
          // A tile with flag 8192 at head height (posY - baseHeight) acts as a ceiling and ends
          // the rise.
          if (this.posY > this.baseHeight
                  && MapLoader.hasFlag(this.posX, this.posY - this.baseHeight, 8192)) {
            if (this.isPlayer) {
              if (this.posX - this.startX != 0 || this.posY - this.startY != 0) {
                ServerConnection.getConnection().sendMove();
              }
              this.state = 4;
              this.animFrame = 0;
              this.targetX = 0;
              this.velY = 1;
            } else {
              resetMotion();
            }
          }
          if (!this.isPlayer && this.moveTarget != null && this.posY < this.moveTarget.y) {
            resetMotion();
          }

          break;
        case 4:
          updateFalling();
          break;
        // Moves a quarter of the remaining x gap each tick. For the first 7 frames y rises by 9,
        // 8, ... 3 px (animFrame - 10); after that it also moves a quarter of its gap. Arrival
        // within 4 px on x and 10 on y snaps to the target, enters state 14, plays effect 60 and,
        // for the local char, calls onArrive. Below 4 px the integer quarter step is 0, which is
        // why the x threshold is 4.
        case 5:
          // ---------------- Spawning State ----------------
          this.animFrame++;
          this.posX += (this.targetX - this.posX) / 4;
          if (this.animFrame > 7) {
            this.posY += (this.targetY - this.posY) / 4;
          } else {
            this.posY += this.animFrame - 10;
          }
          if (MathUtil.abs(this.targetX - this.posX) < 4 && MathUtil.abs(this.targetY - this.posY) < 10) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.state = 14;
            playEffect(60);
            if (this.isPlayer) {
              Game2.getScreen().onArrive();
            }
          }
          this.poseId = 21;
          break;
        case 6:
          if (this.poseId == 21 && this.hitStun <= 0) {
            this.poseId = 0;
          }
          break;
        case 9:
          updateFlyStep();
          break;
        case 10:
          updateCharge();
          break;
        case 11:
          updateLanding();
          break;
        case 12:
          updateSkillFlags();
          break;
        default:
          break;
      }
    }
    // A pending move sends the char into state 5 toward it, with HP set to 0 and both attack links
    // cleared. For the local char every other char's lastTargetId is cleared as well.
    if (this.pendingX != 0 || this.pendingY != 0) {
      if (this.isPlayer) {
        mainSpawnFlag = true;
        for (int i = 0; i < Game2.chars.size(); i++) {
          ((GameChar) Game2.chars.elementAt(i)).lastTargetId = -9999;
        }
      }
      this.state = 5;
      this.targetX = this.pendingX;
      this.targetY = this.pendingY;
      this.animFrame = 0;
      this.curHp = 0;
      this.lastAttackerId = -9999;
      this.lastTargetId = -9999;
      this.pendingX = 0;
      this.pendingY = 0;
    }
    // Tick 0 attaches effect 60 and waits; ticks 1 to 9 only count. At 10 the char teleports and
    // gets the effect again. The local char then takes takeDamage(effectIds[38], 1) and falls if
    // there is no ground, or syncs and takes takeDamage(effectIds[38], 0) if there is.
    if (this.respawnData != null) {
      if (this.respawnData[0] == 0) {
        this.respawnData[0]++;
        EffectManager.attach(60, this, 1);
        return;
      }
      if (this.respawnData[0] < 10) {
        this.respawnData[0]++;
        return;
      }
      this.posX = this.respawnData[1];
      this.posY = this.respawnData[2];
      this.respawnData = null;
      EffectManager.attach(60, this, 1);
      if (this.isPlayer) {
        if ((MapLoader.tileFlags(this.posX, this.posY) & 2) != 2) {
          this.state = 4;
          getMain().takeDamage(Game2.effectIds[38], 1);
          return;
        }
        ServerConnection.getConnection().sendMove();
        getMain().takeDamage(Game2.effectIds[38], 0);
      }
    }
  }

  /**
   * A current skill outside group 1 is replaced by savedSkill and its id re-sent. With
   * restoreSkill set, the saved skill is restored again; otherwise the current skill (possibly
   * just restored) becomes the saved one for the next call.
   */
  public final void syncSkill() {
    if (this.currentSkill.skill.group != 1 && this.savedSkill != null) {
      this.currentSkill = this.savedSkill;
      ServerConnection.getConnection().sendSkill(this.currentSkill.skill.id);
    }

    if (this.restoreSkill) {
      if (this.savedSkill != null) {
        this.currentSkill = this.savedSkill;
        ServerConnection.getConnection().sendSkill(this.currentSkill.skill.id);
      }
    } else {
      this.savedSkill = this.currentSkill;
    }
  }

  /**
   * State 12 step. A flag-8192 ceiling makes the char fall unless ground is at its feet, where y
   * snaps to the tile top. When rising, velY climbs but skips 0 by going to 1; when falling, it
   * grows every fifth frame and is capped at 3. Ground three pixels below stops the char. A
   * flag-64 tile low in its cell or a flag-2048 tile ends in state 11. Horizontal speed then
   * decays by 1 toward 0.
   */
  private void updateSkillFlags() {
    animFrame++;
    if (facing == 1) {
      if ((MapLoader.tileFlags(posX + halfWidth, posY - headOffset) & 4) == 4) {
        velX = 0;
      }
    } else if ((MapLoader.tileFlags(posX - halfWidth, posY - headOffset) & 8) == 8) {
      velX = 0;
    }
    if (posY > baseHeight && MapLoader.hasFlag(posX, posY - baseHeight, 8192)) {
      if (!MapLoader.hasFlag(posX, posY, 2)) {
        state = 4;
        animFrame = 0;
        targetX = 0;
        velY = 1;
      } else {
        posY = MapLoader.tileTop(posY);
      }
    }
    posX += velX;
    posY += velY;

    if (posY < 0) {
      velY = 0;
      posY = 0;
    }
    if (velY == 0) {
      // At zero vertical speed with no ground underneath, the char starts falling with half of
      // jumpSpeed in its facing direction.
      if ((MapLoader.tileFlags(posX, posY) & 2) != 2) {
        state = 4;
        velX = (jumpSpeed >> 1) * facing;
        targetX = 0;
        animFrame = 0;
      }
    } else if (velY < 0) {
      velY++;
      if (velY == 0) {
        velY = 1;
      }
    } else {
      // Player đang rơi
      if (velY < 20 && animFrame % 5 == 0) {
        velY++;
      }
      if (velY > 3) {
        velY = 3;
      }
      if ((MapLoader.tileFlags(posX, posY + 3) & 2) == 2
              && posY <= MapLoader.tileFloor(posY + 3)) {
        velY = 0;
        velX = 0;
        posY = MapLoader.tileFloor(posY + 3);
      }
      if (MapLoader.hasFlag(posX, posY, 64) && posY % MapLoader.tileSize > 8) {
        state = 10;
        velX = facing << 1;
        velY >>= 2;
        posY = MapLoader.tileTop(posY) + 12;
        state = 11;
        return;
      }
      if (MapLoader.hasFlag(posX, posY, 2048)) {
        state = 11;
        return;
      }
    }
    if (velX > 0) {
      velX--;
      return;
    }
    if (velX < 0) {
      velX++;
    }
  }

  /**
   * State 9 step: velX is a magnitude multiplied by facing, and fallSpeed is the vertical speed
   * with gravity of 1. The jump poses follow fallSpeed -3..0. At 0 the char returns to state 6 and
   * the queued head step is retyped to 4, so moveSteps must not be empty then.
   */
  private void updateFlyStep() {
    posX += velX * facing;
    posY += this.fallSpeed;
    this.fallSpeed++;
    if (this.animFrame == 0) {
      poseId = 7;
    } else {
      poseId = 23;
    }
    if (this.canTurn) {
      if (this.fallSpeed == -3) {
        poseId = 8;
      } else if (this.fallSpeed == -2) {
        poseId = 9;
      } else if (this.fallSpeed == -1) {
        poseId = 10;
      } else if (this.fallSpeed == 0) {
        poseId = 11;
      }
    }
    if (this.fallSpeed == 0) {
      this.state = 6;
      ((MoveStep) this.moveSteps.firstElement()).type = 4;
      this.animFrame = 0;
      velY = 1;
    }
  }

  /**
   * Fallback for remote chars when physics and their path disagree: the char stops and waits in
   * state 6 for the next step.
   */
  private void resetMotion() {
    this.state = 6;
    this.velX = 0;
    this.velY = 0;
    this.targetX = 0;
    this.animFrame = 0;
  }

  private static int absVal(int aVal) {
    if (aVal > 0) {
      return aVal;
    } else {
      return -aVal;
    }
  }

  /**
   * State 4 step. Reaching within 4 px of the map bottom stands the char at once. A y exactly on a
   * tile boundary with ground lands it; a remote char is reset and dusted there and then carries
   * on through the rest of this method in the same tick.
   */
  private void updateFalling() {
    if (this.posY + 4 >= MapLoader.mapHeight) {
      this.state = 1;
      velY = 0;
      this.velX = 0;
      return;
    }
    // Landing is checked on exact tile boundaries with ground; a remote char gets dust and pose 0.
    if (this.posY % MapLoader.tileSize == 0
            && (MapLoader.tileFlags(this.posX, this.posY) & 2) == 2) {
      if (this.isPlayer) {
        if (this.posY - this.startY > 0 || this.posX - this.startX != 0 || this.posY - this.startY < 0) {
          ServerConnection.getConnection().sendMove();
        }
        velY = 0;
        this.velX = 0;
        this.targetX = 0;
        this.animFrame = 0;
        this.state = 1;
        return;
      }
      resetMotion();
      this.poseId = 0;
      Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
      Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
    }
    this.poseId = 12;
    this.posX += this.velX;
    if (!this.isPlayer && this.moveTarget != null) {
      int dis;
      if ((dis = this.moveTarget.x - this.posX) > 0) {
        if (this.velX > dis) {
          this.velX = dis;
        }
        if (this.velX < 0) {
          this.velX = dis;
        }
      } else if (dis < 0) {
        if (this.velX < dis) {
          this.velX = dis;
        }
        if (this.velX > 0) {
          this.velX = dis;
        }
      } else {
        this.velX = dis;
      }
    }
    // Gravity adds 1 per tick up to a top speed of 20.
    this.posY += velY;
    if (velY < 20) {
      velY++;
    }
    if (facing == 1) {
      if ((MapLoader.tileFlags(this.posX + this.halfWidth, this.posY - 1) & 4) == 4
              && this.posX <= MapLoader.tileFloor(this.posX + this.halfWidth) + 12) {
        this.posX = MapLoader.tileFloor(this.posX + this.halfWidth) - this.halfWidth;
        this.velX = 0;
      }

    } else if ((MapLoader.tileFlags(this.posX - this.halfWidth, this.posY - 1) & 8) == 8
            && this.posX >= MapLoader.tileFloor(this.posX - this.halfWidth) + 12) {
      this.posX = MapLoader.tileFloor(this.posX + MapLoader.tileSize - this.halfWidth) + this.halfWidth;
      this.velX = 0;
    }
    // This landing test needs velY above 4, so a slow fall lands only through the exact tile
    // boundary test above. Landing snaps y to the tile floor, spawns dust, and the local char
    // syncs if it moved.
    if (velY > 4 && (this.fallLimitY == 0 || this.fallLimitY <= MapLoader.tileTop(this.posY + 3))
            && (MapLoader.tileFlags(this.posX, this.posY + 3) & 2) == 2) {
      if (this.isPlayer) {
        this.fallLimitY = 0;
        velY = 0;
        this.velX = 0;
        this.targetX = 0;
        this.animFrame = 0;
        this.posY = MapLoader.tileFloor(this.posY + 3);
        this.state = 1;
        Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
        Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
        if (this.posY - this.startY > 0) {
          if (this.isPlayer) {
            ServerConnection.getConnection().sendMove();
            return;
          }
        } else if ((this.posX - this.startX != 0 || this.posY - this.startY < 0) && this.isPlayer) {
          ServerConnection.getConnection().sendMove();
          return;
        }
      } else {
        resetMotion();
        this.posY = MapLoader.tileFloor(this.posY + 3);
        this.poseId = 0;
        Dialogs.getEffects().spawn(-1, this.posX + 8, this.posY);
        Dialogs.getEffects().spawn(1, this.posX - 8, this.posY);
      }
      return;
    }
    // With targetX 1 (set at a jump apex) falling speeds 3, 2, 1 and 0 show poses 11, 8, 9 and 10;
    // otherwise the plain falling pose 12 is used.
    if (targetX == 1) {
      if (this.velY == 3) {
        this.poseId = 11;
      } else if (this.velY == 2) {
        this.poseId = 8;
      } else if (this.velY == 1) {
        this.poseId = 9;
      } else if (this.velY == 0) {
        this.poseId = 10;
      }
    } else {
      this.poseId = 12;
    }
    // A fast fall (velY above 6) into a flag-64 tile below its midpoint switches to state 10 with
    // speed 2 × facing and a quarter of the vertical speed.
    if (velY > 6
            && MapLoader.hasFlag(this.posX, this.posY, 64)
            && this.posY % MapLoader.tileSize > 8) {
      this.posY = MapLoader.tileTop(this.posY) + 8;
      this.state = 10;
      this.velX = this.facing << 1;
      velY >>= 2;
      this.posY = MapLoader.tileTop(this.posY) + 12;
      if ((this.posX - this.startX != 0 || this.posY - this.startY != 0) && this.isPlayer) {
        ServerConnection.getConnection().sendMove();
      }
    }
    if (!this.isPlayer) {
      if ((MapLoader.tileFlags(this.posX, this.posY + 1) & 2) == 2) {
        this.poseId = 0;
      }
      if (this.moveTarget != null && this.posY > this.moveTarget.y) {
        resetMotion();
      }
    }
  }

  /**
   * State 10 step. Leaving flag-64 tiles switches to falling, but the rest still runs this tick.
   * It animates poses 2 to 6, stops at walls, and slows by 1 per tick; at zero it enters state 11.
   * The camera is centered on the char and trail dust spawns every tick.
   */
  private void updateCharge() {
    if (!MapLoader.hasFlag(posX, posY, 64)) {
      if ((posX - startX != 0 || posY - startY != 0) && isPlayer) {
        ServerConnection.getConnection().sendMove();
      }
      state = 4;
    }
    animFrame++;
    if (animFrame >= 5) {
      animFrame = 0;
      hitCount = 0;
    }
    poseId = animFrame + 2;
    if (facing == 1) {
      if (MapLoader.hasFlag(posX + halfWidth, posY - 1, 4)) {
        velX = 0;
        posX = MapLoader.tileFloor(posX + halfWidth) - halfWidth;
      }
    } else if (MapLoader.hasFlag(posX - halfWidth - 1, posY - 1, 8)) {
      velX = 0;
      posX = MapLoader.tileFloor(posX - halfWidth - 1) + MapLoader.tileSize + halfWidth;
    }
    posX += velX;
    if (velX > 0) {
      velX--;
    } else if (velX < 0) {
      velX++;
    } else {
      if (posX - startX != 0 && isPlayer) {
        ServerConnection.getConnection().sendMove();
      }
      state = 11;
      hitCount = 0;
    }
    Dialogs.centerOn(posX, posY);
    Dialogs.getEffects().spawn(facing, posX - (facing << 3), posY);
  }

  /**
   * State 11 step. It falls with speed growing every other tick up to 20. Passing the map bottom
   * or touching a flag-2048 tile sets HP to 0 and state 5, while flag-2 ground lands the char on
   * the tile floor.
   */
  private void updateLanding() {
    posY += velY;
    if (velY < 20 && Dialogs.tick % 2 == 0) {
      velY++;
    }
    poseId = 7;
    if (posY >= MapLoader.mapHeight) {
      curHp = 0;
      state = 5;
      return;
    }
    if (MapLoader.hasFlag(posX, posY, 2)) {
      state = 1;
      velY = 0;
      velX = 0;
      targetX = 0;
      animFrame = 0;
      posY = MapLoader.tileFloor(posY);
      if (posY - startY > 0 && isPlayer) {
        ServerConnection.getConnection().sendMove();
      }
      return;
    }
    if (MapLoader.hasFlag(posX, posY, 2048)) {
      curHp = 0;
      state = 5;
    }
  }

  /**
   * Restores the default look: leg 15, and hand and body from kindCode (10 and 9 when kindCode is
   * 0, 1 and 0 otherwise).
   */
  public final void refreshStatus() {
    this.legSlot = 15;
    setLeftSlot();
    setRightSlot();
  }

  public final void resetAttackSlot() {
    this.legSlot = 15;
  }

  public final void setLeftSlot() {
    if (this.kindCode == 0) {
      this.handSlot = 10;
    } else {
      this.handSlot = 1;
    }
  }

  public final void setRightSlot() {
    if (this.kindCode == 0) {
      this.bodySlot = 9;
    } else {
      this.bodySlot = 0;
    }

  }

  /**
   * For the local char the cooldown is measured in milliseconds: lastUse 1000, cooldown 800 and
   * now 1500 give 500 < 800, so the skill's flag is set and no attack starts. Otherwise lastUse is
   * stamped and the cost is deducted, with MP floored at 0. Remote chars start the attack without
   * either check.
   */
  public final void beginAttack(AttackSet attackSet, int attackKind) {
    long now = System.currentTimeMillis();

    if (isPlayer) {
      // Check cooldown
      if ((now - this.currentSkill.lastUse) < this.currentSkill.cooldown) {
        this.currentSkill.flag = true;
        return;
      }

      // Set skill usage time
      this.currentSkill.lastUse = now;
      this.curMp -= this.currentSkill.cost;
      if (this.curMp < 0) {
        this.curMp = 0;
      }
    }

    // Start attack
    startAttack(attackSet, attackKind);
  }

  /**
   * Resets the frame index and all three overlay slots so the new attack plays from its first
   * frame.
   */
  private void startAttack(AttackSet attackSet, int attackKind) {
    this.attackSet = attackSet;
    this.attackKind = attackKind;
    this.skillStep = 0;
    this.partCY = 0;
    this.partBY = 0;
    this.partAY = 0;
    this.partCX = 0;
    this.partBX = 0;
    this.partAX = 0;
    this.partCFrame = 0;
    this.partBFrame = 0;
    this.partAFrame = 0;
    this.partAEffect = null;
    this.partBEffect = null;
    this.partCEffect = null;
  }

  /**
   * attackKind 0 selects the primary frames and any other value the alternate ones; with no attack
   * running the result is null.
   */
  private AttackSpec[] getAttackFrames() {
    if (this.attackSet == null) {
      return null;
    }
    // Return the appropriate animation frames based on attackKind
    if (attackKind == 0) {
      return attackSet.primary;
    }
    return attackSet.alternate;
  }

  /**
   * lineNumber records the last stage reached and is printed with the stack trace if anything
   * fails.
   */
  public final void buildAttackTargets() {
    int lineNumber = 0;
    try {
      Dialogs.log("SetAttk", 0);
      if (this.isPlayer) {
        lineNumber = 1;
        Dialogs.log("Sk1", 0);

        if (this.currentSkill.skill.group == 2) {
          return;
        }
        Dialogs.log("Sk2", 0);

        // The local char needs a selected mob or an attackable char. Splash victims must lie
        // within rx by ry of the primary target and on the side this char faces. The primary
        // target counts toward maxTargets: with maxTargets 3 and a char target, at most two more
        // chars or mobs join.
        if (this.attackSet != null
                && (this.targetItem != null || this.targetChar != null && canAttack(this.targetChar))) {
          int rx = 100;
          int ry = 30;

          if (this.isSecondKind()) {
            rx = this.currentSkill.rangeX;
            ry = this.currentSkill.rangeY;
          }
          Dialogs.log("Sk3", 0);

          Vector monsters = new Vector<>();
          Vector players = new Vector<>();
          GameChar mChar;
          if (this.targetChar != null) {
            Dialogs.log("Sk5", 0);

            // TARGET CHAR
            players.addElement(this.targetChar);
            for (int i = 0; i < Game2.chars.size() && monsters.size() + players.size() < this.currentSkill.maxTargets; i++) {
              if ((mChar = (GameChar) Game2.chars.elementAt(i)).state != 14
                      && mChar.state != 5 && mChar.state != 15
                      && !mChar.isDead && !mChar.equals(this.targetChar) && canAttack(mChar)
                      && this.targetChar.posX - rx <= mChar.posX && mChar.posX <= this.targetChar.posX + rx
                      && this.targetChar.posY - ry <= mChar.posY
                      && mChar.posY <= this.targetChar.posY + ry
                      && (this.facing == -1 && mChar.posX <= this.posX
                      || this.facing == 1 && mChar.posX >= this.posX)) {
                players.addElement(mChar);
              }
            }
            Mob mn;
            for (int i = 0; i < Game2.mobs.size() && monsters.size() + players.size() < this.currentSkill.maxTargets; i++) {
              if ((mn = (Mob) Game2.mobs.elementAt(i)).state != 1 && mn.state != 0
                      && this.targetChar.posX - rx <= mn.x && mn.x <= this.targetChar.posX + rx
                      && this.targetChar.posY - ry <= mn.y
                      && mn.y <= this.targetChar.posY + ry
                      && (this.facing == -1 && mn.x <= this.posX
                      || this.facing == 1 && mn.x >= this.posX)) {
                monsters.addElement(mn);
              }
            }
          } else if (this.targetItem != null
                  && this.targetItem.state != 1
                  && this.targetItem.state != 0) {
            Dialogs.log("Sk6", 0);

            // TARGET MOB
            monsters.addElement(this.targetItem);
            Mob mn;
            for (int i = 0; i < Game2.mobs.size() && monsters.size() + players.size() < this.currentSkill.maxTargets; i++) {
              if ((mn = (Mob) Game2.mobs.elementAt(i)).state != 1
                      && mn.state != 0
                      && !mn.equals(this.targetItem)
                      && this.targetItem.x - rx <= mn.x
                      && mn.x <= this.targetItem.x + rx
                      && this.targetItem.y - ry <= mn.y
                      && mn.y <= this.targetItem.y + ry
                      && (this.facing == -1 && mn.x <= this.posX
                      || this.facing == 1 && mn.x >= this.posX)) {
                monsters.addElement(mn);
              }
            }
            // Around a mob target, chars join only when either side has teamType 3, both have
            // teamType 1, or an attack link (lastAttackerId/lastTargetId) ties them to this char.
            for (int i = 0; i < Game2.chars.size() && monsters.size() + players.size() < this.currentSkill.maxTargets; i++) {
              if ((mChar = (GameChar) Game2.chars.elementAt(i)).state != 14
                      && mChar.state != 5 && mChar.state != 15 && !mChar.isDead
                      && (mChar.teamType == 3
                      || this.teamType == 3
                      || mChar.teamType == 1
                      && this.teamType == 1
                      || this.lastAttackerId >= 0 && this.lastAttackerId == mChar.playerNo
                      || this.lastTargetId >= 0 && this.lastTargetId == mChar.playerNo)
                      && this.targetItem.x - rx <= mChar.posX
                      && mChar.posX <= this.targetItem.x + rx
                      && this.targetItem.y - ry <= mChar.posY
                      && mChar.posY <= this.targetItem.y + ry
                      && (this.facing == -1 && mChar.posX <= this.posX
                      || this.facing == 1 && mChar.posX >= this.posX)) {
                players.addElement(mChar);
              }
            }
          }
          Dialogs.log("Sk7", 0);

          // Mobs are stored first and chars after them, so slot 0 is a mob whenever any mob was
          // gathered, not always the primary target. Game2.effects is indexed by skillId - 1, so
          // skill ids start at 1.
          this.attackTargets = new AttackTarget[monsters.size() + players.size()];
          for (int i = 0; i < monsters.size(); i++) {
            this.attackTargets[i] = new AttackTarget();
            this.attackTargets[i].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i].mob = (Mob) monsters.elementAt(i);
          }
          for (int i = 0; i < players.size(); i++) {
            this.attackTargets[i + monsters.size()] = new AttackTarget();
            this.attackTargets[i + monsters.size()].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i + monsters.size()].chr = (GameChar) players.elementAt(i);
          }

          Dialogs.log("Sk8", 0);

          // With several targets, the first is the anchor and at most six further positions go to
          // Spread.apply, tinted with this char's class color.
          if (this.attackTargets.length > 1) {
            Point anchor = new Point();
            if (this.attackTargets[0].mob != null) {
              anchor = new Point(this.attackTargets[0].mob.x, this.attackTargets[0].mob.y);
            } else if (this.attackTargets[0].chr != null) {
              anchor = new Point(this.attackTargets[0].chr.posX, this.attackTargets[0].chr.posY);
            }
            Vector points = new Vector<>();
            for (int i = 1; i < this.attackTargets.length; i++) {
              if (this.attackTargets[i].mob != null) {
                points.addElement(new Point(this.attackTargets[i].mob.x, this.attackTargets[i].mob.y));
              } else if (this.attackTargets[i].chr != null) {
                points.addElement(new Point(this.attackTargets[i].chr.posX, this.attackTargets[i].chr.posY));
              }
              if (i > 5) {
                break;
              }
            }
            Spread.apply(points, anchor, true, getHpColor());
          }

          Dialogs.log("Sk9", 0);

          // Type sent with the hit list: 1 for a mob target, 2 for a char target, 0 for neither.
          int type = 0;

          if (this.targetItem != null) {
            type = 1;
          } else if (this.targetChar != null) {
            type = 2;
          }

          if (this.isPlayer) {
            ServerConnection.getConnection().sendAttack(monsters, players, type);
          }
          Dialogs.log("SkA", 0);
        }

      } else if (this.attackSet != null
              && (this.targetItem != null || this.targetChar != null)) {
        lineNumber = 2;
        Dialogs.log("SkB", 0);

        // Remote attacks use the server-supplied lists, consumed once. When neither list is set,
        // attackTargets keeps whatever it held before.
        if (this.pendingItems != null && this.pendingChars != null) {
          lineNumber = 3;
          this.attackTargets = new AttackTarget[this.pendingItems.length + this.pendingChars.length];
          for (int i = 0; i < this.pendingItems.length; i++) {
            this.attackTargets[i] = new AttackTarget();
            this.attackTargets[i].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i].mob = this.pendingItems[i];
          }
          for (int i = 0; i < this.pendingChars.length; i++) {
            this.attackTargets[i + this.pendingItems.length] = new AttackTarget();
            this.attackTargets[i + this.pendingItems.length].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i + this.pendingItems.length].chr = this.pendingChars[i];
          }
          this.pendingItems = null;
          this.pendingChars = null;
        } else if (this.pendingItems != null) {
          lineNumber = 4;
          this.attackTargets = new AttackTarget[this.pendingItems.length];
          for (int i = 0; i < this.pendingItems.length; i++) {
            this.attackTargets[i] = new AttackTarget();
            this.attackTargets[i].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i].mob = this.pendingItems[i];
          }
          this.pendingItems = null;
        } else if (this.pendingChars != null) {
          lineNumber = 5;
          this.attackTargets = new AttackTarget[this.pendingChars.length];
          for (int i = 0; i < this.pendingChars.length; i++) {
            this.attackTargets[i] = new AttackTarget();
            this.attackTargets[i].spriteSet = Game2.effects[this.attackSet.skillId - 1];
            this.attackTargets[i].chr = this.pendingChars[i];
          }
          this.pendingChars = null;
        }
        Dialogs.log("SkC", 0);

        lineNumber = 6;
        if (this.attackTargets.length > 1 && this.attackTargets[0] != null) {
          lineNumber = 7;
          Point anchor = new Point();
          if (this.attackTargets[0].mob != null) {
            anchor = new Point(this.attackTargets[0].mob.x, this.attackTargets[0].mob.y);
          } else if (this.attackTargets[0].chr != null) {
            anchor = new Point(this.attackTargets[0].chr.posX, this.attackTargets[0].chr.posY);
          }

          lineNumber = 8;
          Vector points = new Vector<>();
          for (int i = 1; i < this.attackTargets.length; i++) {
            if (this.attackTargets[i].mob != null) {
              points.addElement(new Point(this.attackTargets[i].mob.x, this.attackTargets[i].mob.y));
            } else if (this.attackTargets[i].chr != null) {
              points.addElement(new Point(this.attackTargets[i].chr.posX, this.attackTargets[i].chr.posY));
            }
            if (i > 5) {
              break;
            }
          }

          lineNumber = 9;
          Spread.apply(points, anchor, true, getHpColor());
        }

        Dialogs.log("SkD", 0);

      }
      Dialogs.log("SkE", 0);

    } catch (Exception e) {
      System.out.println("lineeeeeeeeee: " + lineNumber);
      e.printStackTrace();
    }
  }

  public final boolean isInView() {
    // True when the position is inside the view rectangle, all edges inclusive, with 30 px extra
    // allowed below.
    if (this.posX < Game2.viewX) {
      return false;
    }
    if (this.posX > Game2.viewX + Game2.viewW) {
      return false;
    }
    if (this.posY < Game2.viewY) {
      return false;
    }
    if (this.posY > Game2.viewY + Game2.viewH + 30) {
      return false;
    }
    return true;
  }

  public void paint(Painter gfx) {
    // Off screen, a running attack is skipped to its end and dropped, and hit targets and both
    // effect animations are cleared, so nothing resumes when the char comes back into view.
    if (!this.isInView()) {
      if (this.attackSet != null) {
        this.skillStep = this.getAttackFrames().length;
        this.attackSet = null;
      }
      this.attackTargets = null;
      this.effectData = null;
      this.secondEffectData = null;
      this.effectFrame = -1;
      this.secondEffectFrame = -1;
      return;
    }

    // Nothing is drawn in state 15 or while a respawn countdown is running (respawnData[0] above
    // 0).
    if (this.state != 15 && (this.respawnData == null || this.respawnData[0] <= 0)) {
      // stackHeight is the height stacked above the feet; each text line adds the font height
      // plus 1.
      int stackHeight = this.baseHeight + 5;

      if (!this.isDead || this.isPlayer) {
        boolean drawName = false;
        // The local char shows a mode label when the screen is in mode 1, or its name only when
        // nothing is selected. The main char's selected char gets an HP bar 5 px up with its name
        // above it, and other chars show their name when nameShown is set.
        if (this.isPlayer) {

          if (Game2.getScreen().mode == 1) {
            stackHeight += ChatColor.lineFont.height();
            ChatColor.nameFont.drawText(
                    gfx, "Tự đánh", this.posX, this.posY - stackHeight, 2, ChatColor.nameColor);
            stackHeight++;

          } else if (this.targetNpc == null && this.targetChar == null
                  && this.targetItem == null && this.targetPortal == null) {
            drawName = true;

            stackHeight += ChatColor.lineFont.height();
            ChatColor.textFont.drawText(
                    gfx,
                    this.displayName,
                    this.posX,
                    this.posY - stackHeight,
                    2,
                    ChatColor.nameColor);
            stackHeight++;
          }

        } else if (getMain().targetChar != null && getMain().targetChar.equals(this)) {
          drawName = true;
          stackHeight += 5;
          this.paintHpBar(gfx, this.posX - 13, this.posY - stackHeight);
          stackHeight += ChatColor.lineFont.height();
          ChatColor.textFont.drawText(
                  gfx,
                  this.displayName,
                  this.posX,
                  this.posY - stackHeight,
                  2,
                  ChatColor.nameColor);
          stackHeight++;

        } else if (this.nameShown) {
          drawName = true;

          stackHeight += ChatColor.lineFont.height();
          ChatColor.textFont.drawText(
                  gfx,
                  this.displayName,
                  this.posX,
                  this.posY - stackHeight,
                  2,
                  ChatColor.nameColor);
          stackHeight++;
        }
        // A char whose playerNo is the negative of the main char's gets an extra line naming the
        // main char.
        if (this.playerNo == -getMain().playerNo) {
          stackHeight += ChatColor.lineFont.height();
          ChatColor.nameFont.drawText(gfx, new StringBuffer("do ").append(getMain().displayName).append(" hộ tống").toString(),
                  this.posX, this.posY - stackHeight, 2, ChatColor.nameColor);
          stackHeight++;
        }

        // Chat text is drawn only above a drawn name. Styles above 0 shift it 5 px right, and
        // styles 2, 3 and 4 add a bubble sprite left of the text. With a 40 px wide text and style
        // 3 the sprite sits at posX - (20 + 2).
        if (!this.chatText.equals("") && drawName) {

          stackHeight += ChatColor.lineFont.height() - 1;
          int rectOffset = 0;
          if (this.chatStyle > 0) {
            rectOffset = 5;
          }
          ChatColor.textFont.drawText(
                  gfx,
                  this.chatText,
                  this.posX + rectOffset,
                  this.posY - stackHeight,
                  2,
                  ChatColor.chatColor);
          if (this.chatStyle == 3) {
            SpriteDrawer.draw(
                    gfx,
                    1215,
                    this.posX - (ChatColor.textFont.textWidth(this.chatText) / 2 + (7 - rectOffset)),
                    this.posY - stackHeight + 1,
                    0,
                    17);
          } else if (this.chatStyle == 4) {
            SpriteDrawer.draw(
                    gfx,
                    1216,
                    this.posX - (ChatColor.textFont.textWidth(this.chatText) / 2 + (7 - rectOffset)),
                    this.posY - stackHeight + 1,
                    0,
                    17);
          } else if (this.chatStyle == 2) {
            SpriteDrawer.draw(
                    gfx,
                    1217,
                    this.posX - (ChatColor.textFont.textWidth(this.chatText) / 2 + (7 - rectOffset)),
                    this.posY - stackHeight + 1,
                    0,
                    17);
          }
          stackHeight++;
        }
        // The icon goes above the text stack, raised by the height from frameTable entry 4.
        // Outside the emote bands, chars with playerNo >= 0 show a status icon by priority:
        // lastTargetId, then teamType 3, 2 and 1, then lastAttackerId.
        if (this.emoteTimer > 0 && this.emoteTimer < 30) {
          int iconY = stackHeight + SpriteDrawer.frameTable[1117][4];
          SpriteDrawer.draw(gfx, 1117, this.posX, this.posY - iconY, 0, 17);
        } else if (this.emoteTimer > 30 && this.emoteTimer < 60) {
          int iconY = stackHeight + SpriteDrawer.frameTable[1117][4];
          SpriteDrawer.draw(gfx, 1126, this.posX, this.posY - iconY, 0, 17);
        } else if (this.emoteTimer > 60 && this.emoteTimer < 90) {
          int iconY = stackHeight + SpriteDrawer.frameTable[1117][4];
          SpriteDrawer.draw(gfx, 1118, this.posX, this.posY - iconY, 0, 17);
        } else if (this.playerNo >= 0) {
          if (this.lastTargetId >= 0) {
            int iconY = stackHeight + SpriteDrawer.frameTable[1122][4];
            SpriteDrawer.draw(gfx, 1122, this.posX, this.posY - iconY, 0, 17);
          } else if (this.teamType == 3) {
            int iconY = stackHeight + SpriteDrawer.frameTable[1121][4];
            SpriteDrawer.draw(gfx, 1121, this.posX, this.posY - iconY, 0, 17);
          } else if (this.teamType == 2) {
            int iconY = stackHeight + SpriteDrawer.frameTable[1124][4];
            SpriteDrawer.draw(gfx, 1124, this.posX, this.posY - iconY, 0, 17);
          } else if (this.teamType == 1) {
            int iconY = stackHeight + SpriteDrawer.frameTable[1123][4];
            SpriteDrawer.draw(gfx, 1123, this.posX, this.posY - iconY, 0, 17);
          } else if (this.lastAttackerId >= 0) {
            int iconY = stackHeight + SpriteDrawer.frameTable[1116][4];
            SpriteDrawer.draw(gfx, 1116, this.posX, this.posY - iconY, 0, 17);
          }
        }
      }

      // Each drawn frame applies frames[skillStep]: it sets the pose, starts overlay A, B or C for
      // nonzero 1-based effect ids, and creates a summon offset from posX/posY.
      if (this.attackSet != null && this.skillStep < this.getAttackFrames().length) {
        AttackSpec[] frames = this.getAttackFrames();
        this.poseId = frames[this.skillStep].pose;
        if (frames[this.skillStep].effectA != 0) {
          this.partAEffect = Game2.effects[frames[this.skillStep].effectA - 1];
          this.partAY = 0;
          this.partAX = 0;
          this.partAFrame = 0;
        }
        if (frames[this.skillStep].effectB != 0) {
          this.partBEffect = Game2.effects[frames[this.skillStep].effectB - 1];
          this.partBY = 0;
          this.partBX = 0;
          this.partBFrame = 0;
        }
        if (frames[this.skillStep].effectC != 0) {
          this.partCEffect = Game2.effects[frames[this.skillStep].effectC - 1];
          this.partCY = 0;
          this.partCX = 0;
          this.partCFrame = 0;
        }
        if (frames != null && frames[this.skillStep] != null && frames[this.skillStep].summonId != 0) {
          this.summon = new Summon(this, Game2.summonData[frames[this.skillStep].summonId - 1]);
          this.summon.life = 10;
          this.summon.x = this.posX + frames[this.skillStep].summonX;
          this.summon.y = this.posY + frames[this.skillStep].summonY;
        }
        this.paintBody(gfx);
        // Facing right adds the overlay offsets and draws unflipped; facing left subtracts the x
        // offsets and passes flip flag 2. Each overlay advances one frame per paint and clears
        // itself after its last frame.
        if (this.facing == 1) {
          if (this.partAEffect != null) {
            if (this.partAX == 0) {
              this.partAX = frames[this.skillStep].offsetAX;
            }
            if (this.partAY == 0) {
              this.partAY = frames[this.skillStep].offsetAY;
            }
            SpriteDrawer.draw(gfx, this.partAEffect.frames[this.partAFrame].imageId,
                    this.posX + this.partAX + this.partAEffect.frames[this.partAFrame].offsetX,
                    this.posY + this.partAY + this.partAEffect.frames[this.partAFrame].offsetY, 0, 3);
            this.partAFrame++;
            if (this.partAFrame >= this.partAEffect.frames.length) {
              this.partAEffect = null;
              this.partAY = 0;
              this.partAX = 0;
              this.partAFrame = 0;
            }
          }
          if (this.partBEffect != null) {
            if (this.partBX == 0) {
              this.partBX = frames[this.skillStep].offsetBX;
            }
            if (this.partBY == 0) {
              this.partBY = frames[this.skillStep].offsetBY;
            }
            SpriteDrawer.draw(gfx, this.partBEffect.frames[this.partBFrame].imageId,
                    this.posX + this.partBX + this.partBEffect.frames[this.partBFrame].offsetX,
                    this.posY + this.partBY + this.partBEffect.frames[this.partBFrame].offsetY, 0, 3);
            this.partBFrame++;
            if (this.partBFrame >= this.partBEffect.frames.length) {
              this.partBEffect = null;
              this.partBY = 0;
              this.partBX = 0;
              this.partBFrame = 0;
            }
          }
          if (this.partCEffect != null) {
            if (this.partCX == 0) {
              this.partCX = frames[this.skillStep].offsetCX;
            }
            if (this.partCY == 0) {
              this.partCY = frames[this.skillStep].offsetCY;
            }
            SpriteDrawer.draw(gfx, this.partCEffect.frames[this.partCFrame].imageId,
                    this.posX + this.partCX + this.partCEffect.frames[this.partCFrame].offsetX,
                    this.posY + this.partCY + this.partCEffect.frames[this.partCFrame].offsetY, 0, 3);
            this.partCFrame++;
            if (this.partCFrame >= this.partCEffect.frames.length) {
              this.partCEffect = null;
              this.partCY = 0;
              this.partCX = 0;
              this.partCFrame = 0;
            }
          }
        } else {
          if (this.partAEffect != null) {
            if (this.partAX == 0) {
              this.partAX = frames[this.skillStep].offsetAX;
            }
            if (this.partAY == 0) {
              this.partAY = frames[this.skillStep].offsetAY;
            }
            SpriteDrawer.draw(gfx, this.partAEffect.frames[this.partAFrame].imageId,
                    this.posX - this.partAX - this.partAEffect.frames[this.partAFrame].offsetX,
                    this.posY + this.partAY + this.partAEffect.frames[this.partAFrame].offsetY, 2, 3);
            this.partAFrame++;
            if (this.partAFrame >= this.partAEffect.frames.length) {
              this.partAEffect = null;
              this.partAFrame = 0;
              this.partAX = 0;
              this.partAY = 0;
            }
          }
          if (this.partBEffect != null) {
            if (this.partBX == 0) {
              this.partBX = frames[this.skillStep].offsetBX;
            }
            if (this.partBY == 0) {
              this.partBY = frames[this.skillStep].offsetBY;
            }
            SpriteDrawer.draw(gfx, this.partBEffect.frames[this.partBFrame].imageId,
                    this.posX - this.partBX - this.partBEffect.frames[this.partBFrame].offsetX,
                    this.posY + this.partBY + this.partBEffect.frames[this.partBFrame].offsetY, 2, 3);
            this.partBFrame++;
            if (this.partBFrame >= this.partBEffect.frames.length) {
              this.partBEffect = null;
              this.partBFrame = 0;
              this.partBX = 0;
              this.partBY = 0;
            }
          }
          if (this.partCEffect != null) {
            if (this.partCX == 0) {
              this.partCX = frames[this.skillStep].offsetCX;
            }
            if (this.partCY == 0) {
              this.partCY = frames[this.skillStep].offsetCY;
            }
            SpriteDrawer.draw(gfx, this.partCEffect.frames[this.partCFrame].imageId,
                    this.posX - this.partCX - this.partCEffect.frames[this.partCFrame].offsetX,
                    this.posY + this.partCY + this.partCEffect.frames[this.partCFrame].offsetY, 2, 3);
            this.partCFrame++;
            if (this.partCFrame >= this.partCEffect.frames.length) {
              this.partCEffect = null;
              this.partCFrame = 0;
              this.partCX = 0;
              this.partCY = 0;
            }
          }
        }
        // skillStep advances only here, so an attack lasts as many paint calls as it has frames,
        // and update() reads the new value.
        this.skillStep++;
      } else {
        this.paintBody(gfx);
      }

      if (this.summon != null) {
        this.summon.paint(gfx);
      }

      // On a target's first drawn frame the hit lands: a living mob gets stage 4, state 7 and this
      // char as owner, while a char with playerNo >= 0 gets hitStun 4 and effect 49, and a spawn
      // happens at mid-height. The hit sprite then plays once and the slot is nulled.
      if (this.attackTargets != null) {
        for (int i = 0; i < this.attackTargets.length; i++) {
          if (this.attackTargets[i] != null) {
            if (this.attackTargets[i].mob != null) {
              if (!this.attackTargets[i].done) {
                Mob targetMob;
                if ((targetMob = this.attackTargets[i].mob).hp > 0) {
                  targetMob.stage = 4;
                  targetMob.state = 7;
                }
                this.attackTargets[i].mob.owner = this;
                Game2.spawnAt(
                        this.attackTargets[i].mob.x,
                        this.attackTargets[i].mob.y
                                - (this.attackTargets[i].mob.height >> 1),
                        this.facing);
                this.attackTargets[i].done = true;
              }
              SpriteDrawer.draw(
                      gfx,
                      this.attackTargets[i].getImageId(),
                      this.attackTargets[i].mob.x,
                      this.attackTargets[i].mob.y,
                      0,
                      33);
            } else if (this.attackTargets[i].chr != null) {

              if (!this.attackTargets[i].done) {
                if (this.attackTargets[i].chr.playerNo >= 0) {
                  GameChar hitChar = this.attackTargets[i].chr;
                  hitChar.hitStun = 4;
                  hitChar.playEffect(49);
                }

                Game2.spawnAt(this.attackTargets[i].chr.posX, this.attackTargets[i].chr.posY - (this.attackTargets[i].chr.baseHeight >> 1), this.facing);
                this.attackTargets[i].done = true;
              }
              SpriteDrawer.draw(gfx, this.attackTargets[i].getImageId(), this.attackTargets[i].chr.posX, this.attackTargets[i].chr.posY, 0, 33);
            }
            this.attackTargets[i].frame++;
            if (this.attackTargets[i].frame >= this.attackTargets[i].spriteSet.frames.length) {
              this.attackTargets[i] = null;
            }
          }
        }
      }
      // Both effect animations advance every other tick and reset to -1 and null after their last
      // frame.
      if (this.effectFrame >= 0 && this.effectData != null) {
        SpriteDrawer.draw(gfx, this.effectData.frames[this.effectFrame].imageId, this.posX + this.effectData.frames[this.effectFrame].offsetX, this.posY + this.effectData.frames[this.effectFrame].offsetY, 0, 3);
        if (Dialogs.tick % 2 == 0) {
          this.effectFrame++;
          if (this.effectFrame >= this.effectData.frames.length) {
            this.effectFrame = -1;
            this.effectData = null;
          }
        }
      }
      if (this.secondEffectFrame >= 0 && this.secondEffectData != null) {
        SpriteDrawer.draw(gfx, this.secondEffectData.frames[this.secondEffectFrame].imageId, this.posX + this.secondEffectData.frames[this.secondEffectFrame].offsetX, this.posY + this.secondEffectData.frames[this.secondEffectFrame].offsetY, 0, 3);
        if (Dialogs.tick % 2 == 0) {
          this.secondEffectFrame++;
          if (this.secondEffectFrame >= this.secondEffectData.frames.length) {
            this.secondEffectFrame = -1;
            this.secondEffectData = null;
          }
        }
      }
      if (this.floatingText != null) {
        this.floatingText.paint(gfx);
      }
    }
  }

  /**
   * Bar 26 px wide: curHp 37 of maxHp 100 gives 9 px. Living states show at least 2 px, states 5
   * and 14 show none, and a width above 26 shows none. maxHp must not be 0.
   */
  public final void paintHpBar(Painter gfx, int x, int y) {

    int hpWidth = this.curHp * 26 / this.maxHp;
    if (this.state != 5 && this.state != 14 && hpWidth < 2) {
      hpWidth = 2;
    } else if (this.state == 5 || this.state == 14) {
      hpWidth = 0;
    }
    if (hpWidth > 26) {
      hpWidth = 0;
    }

    gfx.setColor(0x00ffffff);
    gfx.fillRect(x, y, 26, 4);
    gfx.setColor(getHpColor());
    gfx.fillRect(x, y, hpWidth, 4);
    gfx.setColor(0x00000000);
    gfx.drawRect(x, y, 26, 4);
  }

  public final int getHpColor() {
    // Class pairs 1-2, 3-4 and 5-6 map to red, blue and green; every other kind is grey.
    int hpColor = 0x008b8b8b;
    if (this.classInfo.kind == 1 || this.classInfo.kind == 2) {
      hpColor = 0x00ff0000;
    } else if (this.classInfo.kind == 3 || this.classInfo.kind == 4) {
      hpColor = 0x000080ff;
    } else if (this.classInfo.kind == 5 || this.classInfo.kind == 6) {
      hpColor = 0x00719563;
    }
    return hpColor;
  }

  public final void paintName(Painter gfx) {
    if (this.isInView()) {
      // The name sits 5 px above the font height over the head, or 10 px when this char is the
      // main char's selected char.
      if (getMain().targetChar == null || !getMain().targetChar.equals(this)) {
        ChatColor.nameFont.drawText(gfx, this.displayName, this.posX, this.posY - this.baseHeight - ChatColor.infoFont.height() - 5, 2, ChatColor.nameColor);
        return;
      }
      if (getMain().targetChar != null && getMain().targetChar.equals(this)) {
        ChatColor.nameFont.drawText(gfx, this.displayName, this.posX, this.posY - this.baseHeight - ChatColor.infoFont.height() - 10, 2, ChatColor.nameColor);
      }
    }
  }

  /**
   * Legs, body, weapon and hand are drawn in that order from the poseId row of partOffsets; a worn
   * item in equip slot 11 replaces the weapon sprite set. Example: pose 0 leg {1, -9, 45} draws
   * leg frame 1 at posX - 9 and posY - 45 plus that frame's own offsets. State 14 draws one fixed
   * sprite, and a dead char is drawn only when it is the local one.
   */
  private void paintBody(Painter gfx) {
    try {
      SpriteSet weaponSS = Game2.spriteSets[this.weaponSlot];
      SpriteSet bodySS = Game2.spriteSets[this.bodySlot];
      SpriteSet handSS = Game2.spriteSets[this.handSlot];
      SpriteSet legSS = Game2.spriteSets[this.legSlot];

      if (this.equipItems != null && this.equipItems[11] != null) {
        weaponSS = Game2.spriteSets[this.equipItems[11].info.visualId];
      }
      // Draw based on state and facing
      if (this.state == 14) {
        SpriteDrawer.draw(gfx, 1040, posX, posY, 0, 33);
      } else if (this.isDead) {
        if (this.isPlayer) {
          // The dead sprite switches to its second image on the tick where tick % 50 is 48.
          if (Dialogs.tick % 50 != 48 && Dialogs.tick % 50 != 90) {
            SpriteDrawer.draw(gfx, 1195, posX, posY - 18, 0, 3);
          } else {
            SpriteDrawer.draw(gfx, 1196, posX, posY - 18, 0, 3);
          }
        }
      } else if (facing == 1) {
        // Facing right, dont reflect
        SpriteDrawer.draw(gfx, legSS.frames[partOffsets[poseId][3][0]].imageId, posX + partOffsets[poseId][3][1] + legSS.frames[partOffsets[poseId][3][0]].offsetX, posY - partOffsets[poseId][3][2] + legSS.frames[partOffsets[poseId][3][0]].offsetY, 0, 0);
        SpriteDrawer.draw(gfx, bodySS.frames[partOffsets[poseId][1][0]].imageId, posX + partOffsets[poseId][1][1] + bodySS.frames[partOffsets[poseId][1][0]].offsetX, posY - partOffsets[poseId][1][2] + bodySS.frames[partOffsets[poseId][1][0]].offsetY, 0, 0);
        SpriteDrawer.draw(gfx, weaponSS.frames[partOffsets[poseId][0][0]].imageId, posX + partOffsets[poseId][0][1] + weaponSS.frames[partOffsets[poseId][0][0]].offsetX, posY - partOffsets[poseId][0][2] + weaponSS.frames[partOffsets[poseId][0][0]].offsetY, 0, 0);
        SpriteDrawer.draw(gfx, handSS.frames[partOffsets[poseId][2][0]].imageId, posX + partOffsets[poseId][2][1] + handSS.frames[partOffsets[poseId][2][0]].offsetX, posY - partOffsets[poseId][2][2] + handSS.frames[partOffsets[poseId][2][0]].offsetY, 0, 0);
      } else {
        // Facing left, reflect
        SpriteDrawer.draw(gfx, legSS.frames[partOffsets[poseId][3][0]].imageId, posX - partOffsets[poseId][3][1] - legSS.frames[partOffsets[poseId][3][0]].offsetX, posY - partOffsets[poseId][3][2] + legSS.frames[partOffsets[poseId][3][0]].offsetY, 2, 24);
        SpriteDrawer.draw(gfx, bodySS.frames[partOffsets[poseId][1][0]].imageId, posX - partOffsets[poseId][1][1] - bodySS.frames[partOffsets[poseId][1][0]].offsetX, posY - partOffsets[poseId][1][2] + bodySS.frames[partOffsets[poseId][1][0]].offsetY, 2, 24);
        SpriteDrawer.draw(gfx, weaponSS.frames[partOffsets[poseId][0][0]].imageId, posX - partOffsets[poseId][0][1] - weaponSS.frames[partOffsets[poseId][0][0]].offsetX, posY - partOffsets[poseId][0][2] + weaponSS.frames[partOffsets[poseId][0][0]].offsetY, 2, 24);
        SpriteDrawer.draw(gfx, handSS.frames[partOffsets[poseId][2][0]].imageId, posX - partOffsets[poseId][2][1] - handSS.frames[partOffsets[poseId][2][0]].offsetX, posY - partOffsets[poseId][2][2] + handSS.frames[partOffsets[poseId][2][0]].offsetY, 2, 24);
      }

      if (!this.showHeadIcon) {
        return;
      }
      SpriteDrawer.draw(gfx, 290, this.posX, this.posY, 0, 33);
      return;
    } catch (Exception e) {
      return;
    }
  }

  private void playEffect(int effectId) {
    // Restarts from frame 0 even if an effect is already playing; paint() advances and ends it.
    this.effectFrame = 0;
    this.effectData = Game2.effects[effectId];
  }

  public final void playSecondEffect(int effectId) {
    this.secondEffectFrame = 0;
    this.secondEffectData = Game2.effects[effectId];
  }

  /**
   * Position of the first char in Game2.chars with this playerNo, or -1.
   */
  public static int indexOfCharId(int playerNo) {
    for (int i = 0; i < Game2.chars.size(); i++) {
      if (((GameChar) Game2.chars.elementAt(i)).playerNo == playerNo) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Within 200 px on both axes a step to (x, y) is queued. Same y gives run state 2 (10 if the
   * last queued step sits low in a flag-64 tile), a higher target 3, a lower one 4, and the same
   * point 1. Facing stays 0 when dx is 0. Example: (100,200) to (160,200) queues state 2 facing 1.
   * Farther moves teleport and clear the queue.
   */
  public final void moveTo(int x, int y) {
    if (MathUtil.abs(x - this.posX) <= 200 && MathUtil.abs(y - this.posY) <= 200) {
      int nextFacing = 0;
      int nextState = 0;

      int dirX = x - this.posX;
      int dirY = y - this.posY;

      if (dirX == 0 && dirY == 0) {
        nextState = 1;
      } else if (dirY == 0) {
        nextState = 2;
        if (moveSteps.size() > 0) {
          MoveStep last = null;
          try {
            last = (MoveStep) this.moveSteps.lastElement();
          } catch (Exception e) {
          }
          if (last != null && MapLoader.hasFlag(last.x, last.y, 64) && last.y % MapLoader.tileSize > 8) {
            nextState = 10;
          }
        }

        if (dirX > 0) {
          nextFacing = 1;
        }
        if (dirX < 0) {
          nextFacing = -1;
        }
      } else if (dirY != 0) {
        if (dirY < 0) {
          nextState = 3;
        }
        if (dirY > 0) {
          nextState = 4;
        }
        if (dirX < 0) {
          nextFacing = -1;
        }
        if (dirX > 0) {
          nextFacing = 1;
        }
      }
      int nextX = this.posX + dirX;
      int nextY = this.posY + dirY;

      this.moveSteps.addElement(new MoveStep(nextX, nextY, nextState, nextFacing));
      this.state = 6;
      return;
    }
    // too far away: jump straight there
    this.posX = x;
    this.posY = y;
    this.moveSteps.removeAllElements();
    this.moveTarget = null;
    this.state = 6;
  }

  private void selectTarget(int type) {
    // Keeps the chosen kind (0 mob, 1 npc, 2 char, 3 drop) and clears the other three; any other
    // value clears nothing.
    if (type == 0) {
      clearAttackTarget();
      this.targetChar = null;
      this.targetPortal = null;
    } else if (type == 1) {
      this.targetItem = null;
      this.targetChar = null;
      this.targetPortal = null;
    } else if (type == 2) {
      this.targetItem = null;
      clearAttackTarget();
      this.targetPortal = null;
    } else if (type == 3) {
      this.targetItem = null;
      clearAttackTarget();
      this.targetChar = null;
    }
  }

  public static boolean isInAttackZone(GameChar chr) {
    // True for a living char outside state 15 inside the view, with the top edge moved down 10 px.
    int left = Game2.viewX;
    int right = Game2.viewX + Dialogs.viewWidth;
    int top = Game2.viewY + 10;
    int bottom = Game2.viewY + Game2.viewH;

    if (chr.state != 15 && !chr.isDead && left <= chr.posX && chr.posX <= right && top <= chr.posY && chr.posY <= bottom) {
      return true;
    }
    return false;
  }

  /**
   * Cycles the selection: all candidates in view are listed as drops, mobs, npcs, then chars, and
   * priority ends up as the size just after adding the current target, which is the index of the
   * next entry. [drop, mob (current), npc] selects the npc; the last entry wraps to 0. It does
   * nothing while the main char attacks or has a summon.
   */
  public final void collectTargets() {
    if (getMain().attackSet != null || getMain().summon != null) {
      return;
    }
    this.nearbyList.removeAllElements();
    int priority = 0;
    int x1 = Game2.viewX + 10;
    int x2 = Game2.viewX + Dialogs.viewWidth - 10;
    int y1 = Game2.viewY + 10;
    int y2 = Game2.viewY + Game2.viewH;
    Drop p;
    for (int i = 0; i < Game2.drops.size(); i++) {
      p = (Drop) Game2.drops.elementAt(i);
      if (x1 <= p.x && p.x <= x2 && y1 <= p.y && p.y <= y2) {
        this.nearbyList.addElement(p);
        if (this.targetPortal != null && p.equals(this.targetPortal)) {
          priority = this.nearbyList.size();
        }
      }
    }
    Mob mn;
    for (int i = 0; i < Game2.mobs.size(); i++) {
      if ((mn = (Mob) Game2.mobs.elementAt(i)).state != 1 && mn.state != 0 && x1 <= mn.x && mn.x <= x2 && y1 <= mn.y && mn.y <= y2) {
        this.nearbyList.addElement(mn);
        if (this.targetItem != null && mn.equals(this.targetItem)) {
          priority = this.nearbyList.size();
        }
      }
    }
    ItemTypes npc;
    for (int i = 0; i < Game2.npcs.size(); i++) {
      if ((npc = (ItemTypes) Game2.npcs.elementAt(i)).state != 15 && x1 <= npc.posX && npc.posX <= x2 && y1 <= npc.posY && npc.posY <= y2) {
        this.nearbyList.addElement(npc);
        if (this.targetNpc != null && npc.equals(this.targetNpc)) {
          priority = this.nearbyList.size();
        }
      }
    }

    GameChar chr;
    for (int i = 0; i < Game2.chars.size(); i++) {
      if ((chr = (GameChar) Game2.chars.elementAt(i)).state != 15 && !chr.isDead && x1 <= chr.posX && chr.posX <= x2 && y1 <= chr.posY && chr.posY <= y2) {
        this.nearbyList.addElement(chr);
        if (this.targetChar != null && chr.equals(this.targetChar)) {
          priority = this.nearbyList.size();
        }
      }
    }
    // select the object after the current target
    if (this.nearbyList.size() > 0) {
      if (priority >= this.nearbyList.size()) {
        priority = 0;
      }
      if ((this.nearbyList.elementAt(priority) instanceof Mob)) {
        this.targetItem = (Mob) this.nearbyList.elementAt(priority);
        clearAttackTarget();
        this.targetChar = null;
        this.targetPortal = null;
        targetLocked = true;
      } else if ((this.nearbyList.elementAt(priority) instanceof ItemTypes)) {
        this.targetItem = null;
        clearAttackTarget();
        this.targetNpc = (ItemTypes) this.nearbyList.elementAt(priority);
        this.targetChar = null;
        this.targetPortal = null;
        targetLocked = true;
      } else if ((this.nearbyList.elementAt(priority) instanceof GameChar)) {
        this.targetItem = null;
        clearAttackTarget();
        this.targetChar = (GameChar) this.nearbyList.elementAt(priority);
        this.targetPortal = null;
        targetLocked = true;
      } else if ((this.nearbyList.elementAt(priority) instanceof Drop)) {
        this.targetItem = null;
        clearAttackTarget();
        this.targetChar = null;
        this.targetPortal = (Drop) this.nearbyList.elementAt(priority);
        targetLocked = true;
      }
    } else {
      this.targetItem = null;
      clearAttackTarget();
      this.targetChar = null;
      this.targetPortal = null;
      targetLocked = false;
    }
  }

  public final void clearAttackTarget() {
    // Only the local char drops its npc selection, and the npc's attachment is detached at the
    // same time.
    if (this.isPlayer && this.targetNpc != null) {
      this.targetNpc.attachment = null;
      this.targetNpc = null;
    }
  }

  private void applyTerrainMarks() {
    // Skipped when Dialogs.noTerrain is set. Ground with flag 1024 under the feet clears flag 512
    // at the feet and 2 px above; flag 512 one tile to the left or right is set at those same two
    // heights.
    if (Dialogs.noTerrain) {
      return;
    }
    if (MapLoader.hasFlag(this.posX, this.posY + 1, 1024)) {
      MapLoader.clearFlag(this.posX, this.posY + 1, 512);
      MapLoader.clearFlag(this.posX, this.posY - 2, 512);
    }
    if (MapLoader.hasFlag(this.posX - MapLoader.tileSize, this.posY + 1, 512)) {
      MapLoader.setFlag(this.posX - MapLoader.tileSize, this.posY + 1, 512);
      MapLoader.setFlag(this.posX - MapLoader.tileSize, this.posY - 2, 512);
    }
    if (MapLoader.hasFlag(this.posX + MapLoader.tileSize, this.posY + 1, 512)) {
      MapLoader.setFlag(this.posX + MapLoader.tileSize, this.posY + 1, 512);
      MapLoader.setFlag(this.posX + MapLoader.tileSize, this.posY - 2, 512);
    }
  }

  /**
   * Packet order: the readParam fields, hpBonus and mpBonus shorts (stored on the main char), the
   * equip slot byte, the bag slot byte, then the weapon slot short. Removing from slot 1, 2 or 6
   * restores that default visual slot.
   */
  public final void readItemBodyToBag(Packet packet) {
    try {
      this.readParam(packet);

      getMain().hpBonus = packet.getStream().readShort();
      getMain().mpBonus = packet.getStream().readShort();

      ItemSlot item = this.equipItems[packet.getStream().readUnsignedByte()];
      item.status = 3;
      if (item.slot == 1) {
        this.legSlot = 15;
      } else if (item.slot == 2) {
        this.setLeftSlot();
      } else if (item.slot == 6) {
        this.setRightSlot();
      }
      this.equipItems[item.slot] = null;
      item.slot = packet.getStream().readUnsignedByte();
      getMain().weaponSlot = packet.getStream().readShort();
      this.bagItems[item.slot] = item;

      Game2.getScreen().activeDialog = null;
      Game2.getScreen().activeMenu = null;
      Game2.getScreen().refreshList();
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.itemBodyToBag()");
    }
  }

  /**
   * Reads bag index then box index. Types 16 and 17 take their count off Game2.gold or Game2.gems.
   * An empty box slot receives the item with status 4; an occupied one only gains its count.
   */
  public final void readItemBagToBox(Packet packet) {
    try {
      ItemSlot item;
      int bagIndex = packet.getStream().readUnsignedByte();
      int boxIndex = packet.getStream().readUnsignedByte();
      if ((item = this.bagItems[bagIndex]) != null) {
        if (item.info.type == 16) {
          Game2.gold -= item.count;
        }
        if (item.info.type == 17) {
          Game2.gems -= item.count;
        }
        this.bagItems[bagIndex] = null;
        if (this.boxItems[boxIndex] == null) {
          item.slot = boxIndex;
          item.status = 4;
          this.boxItems[boxIndex] = item;
        } else {
          this.boxItems[boxIndex].count += item.count;
        }
      }
      Game2.getScreen().activeDialog = null;
      Game2.getScreen().activeMenu = null;
      Game2.getScreen().bagSortRefresh();

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.itemBagToBox()");
    }
  }

  /**
   * The reverse of readItemBagToBox: reads box index then bag index, adds currency counts back,
   * and gives a moved item status 3.
   */
  public final void readItemBoxToBag(Packet packet) {
    try {

      int boxIndex = packet.getStream().readUnsignedByte();
      int bagIndex = packet.getStream().readUnsignedByte();

      ItemSlot item;
      if ((item = this.boxItems[boxIndex]) != null) {
        if (item.info.type == 16) {
          Game2.gold += item.count;
        }
        if (item.info.type == 17) {
          Game2.gems += item.count;
        }
        this.boxItems[boxIndex] = null;
        if (this.bagItems[bagIndex] == null) {
          item.slot = bagIndex;
          item.status = 3;
          this.bagItems[bagIndex] = item;
        } else {
          this.bagItems[bagIndex].count += item.count;
        }
      }
      Game2.getScreen().activeDialog = null;
      Game2.getScreen().activeMenu = null;
      Game2.getScreen().bagSortRefresh();

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.itemBoxToBag()");
    }
  }

  /**
   * Packet order: result byte, slot byte, item id short, equipped and locked flags, then a coin
   * int, or a timer int followed by an optional coin int whose absence is ignored. The item is
   * shown alone in trade slot 0 with effect 53. Result 1 logs success; any other result logs a
   * failure naming the item of the next tier.
   */
  public static void readTrainResult(Packet packet, boolean isMainBuff) {
    try {
      for (int i = 0; i < Game2.tradeSlots.length; i++) {
        Game2.tradeSlots[i] = null;
      }

      byte result = packet.getStream().readByte();

      ItemSlot answer = new ItemSlot();
      answer.status = 3;
      answer.slot = packet.getStream().readByte();
      answer.info = ItemRegistry.find(packet.getStream().readShort());
      answer.equipped = packet.getStream().readBoolean();
      answer.locked = packet.getStream().readBoolean();
      answer.count = 1;

      if (isMainBuff) {
        getMain().coinCount = packet.getStream().readInt();
      } else {
        getMain().gameTimer = packet.getStream().readInt();
        try {
          getMain().coinCount = packet.getStream().readInt();
        } catch (Exception ex) {
        }
      }

      Game2.tradeSlots[0] = answer;
      Game2.dialogEffect = Game2.effects[53];
      Game2.dialogState = 0;

      Game2.getScreen().activeDialog = null;
      Game2.getScreen().activeMenu = null;
      Game2.getScreen().refreshEquip();

      Dialogs.tickAll();

      if (result == 1) {
        ChatLog.add(
                (new StringBuffer("Luyện đá thành công, bạn nhận được ")).append(answer.info.description).toString());
        return;
      }
      ChatLog.add(
              new StringBuffer("Luyện ").append(ItemRegistry.find((short) (answer.info.tier + 1)).description)
                      .append(" thất bại, bạn nhận được ").append(answer.info.description).toString(),
              25,
              ChatColor.busyColor);

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Char.itemBagToBox()");
    }
  }

  /**
   * Clears every entry first. Kind-2 entries turn on in list order up to maxActive (maxActive 1
   * with two kind-2 entries turns on only the first), and kinds 3 to 7 need item level 4, 8, 12,
   * 14 and 16.
   */
  private static void markSkillUsable(ItemSlot slot, int maxActive) {
    int used = 0;
    if (slot == null || slot.entries == null)
      return;
    for (int i = 0; i < slot.entries.size(); i++) {
      ItemEntry entry = (ItemEntry) slot.entries.elementAt(i);
      entry.active = 0;
      if (entry.spec.kind == 2) {
        if (used < maxActive) {
          entry.active = 1;
          used++;
        }
      } else if (entry.spec.kind == 3 && slot.level >= 4) {
        entry.active = 1;
      } else if (entry.spec.kind == 4 && slot.level >= 8) {
        entry.active = 1;
      } else if (entry.spec.kind == 5 && slot.level >= 12) {
        entry.active = 1;
      } else if (entry.spec.kind == 6 && slot.level >= 14) {
        entry.active = 1;
      } else if (entry.spec.kind == 7 && slot.level >= 16) {
        entry.active = 1;
      }
    }
  }

  /**
   * Equip slots form three groups {0,6,5}, {2,8,7} and {4,3,9}. Each group allows 2 minus its
   * empty slots of kind-2 entries per item: one empty slot gives 1, and three empty slots give -1,
   * so none turn on. Slot 1's kind-2 entries are on only when its classGroup matches this char's,
   * and its other entries are left as they are.
   */
  public final void useItemOfTypeTrailer() {
    int maxActive0 = 2;
    int maxActive1 = 2;
    int maxActive2 = 2;
    if (this.equipItems[0] == null)
      maxActive0--;
    if (this.equipItems[6] == null)
      maxActive0--;
    if (this.equipItems[5] == null)
      maxActive0--;
    markSkillUsable(this.equipItems[0], maxActive0);
    markSkillUsable(this.equipItems[6], maxActive0);
    markSkillUsable(this.equipItems[5], maxActive0);
    if (this.equipItems[2] == null)
      maxActive1--;
    if (this.equipItems[8] == null)
      maxActive1--;
    if (this.equipItems[7] == null)
      maxActive1--;
    markSkillUsable(this.equipItems[2], maxActive1);
    markSkillUsable(this.equipItems[8], maxActive1);
    markSkillUsable(this.equipItems[7], maxActive1);

    if (this.equipItems[4] == null)
      maxActive2--;
    if (this.equipItems[3] == null)
      maxActive2--;
    if (this.equipItems[9] == null)
      maxActive2--;
    if (this.equipItems[1] != null) {
      if (this.equipItems[1].classGroup == this.getClassGroup()) {
        if (this.equipItems[1].entries != null) {
          for (int i = 0; i < this.equipItems[1].entries.size(); i++) {
            ItemEntry entry;
            if ((entry = (ItemEntry) this.equipItems[1].entries.elementAt(i)).spec.kind == 2) {
              entry.active = 1;
            }
          }
        }
      } else if (this.equipItems[1].entries != null) {
        for (int i = 0; i < this.equipItems[1].entries.size(); i++) {
          ItemEntry entry;
          if ((entry = (ItemEntry) this.equipItems[1].entries.elementAt(i)).spec.kind == 2) {
            entry.active = 0;
          }
        }
      }
    }
    markSkillUsable(this.equipItems[4], maxActive2);
    markSkillUsable(this.equipItems[3], maxActive2);
    markSkillUsable(this.equipItems[9], maxActive2);
  }

  /**
   * HP of a remote char is reset to baseHp after the hit. HP and MP are floored at 0, and HP is
   * raised to 1 outside states 14 and 5, so damage here never kills. Positive damage shows "-dmg"
   * and sets hitStun 4; zero or less shows an empty text styled 7 for the local char and 4 for
   * others. Effect 49 plays either way.
   */
  public final void takeDamage(int dmg, int mpCost) {
    this.curHp -= dmg;
    this.curMp -= mpCost;
    if (!this.isPlayer) {
      this.curHp = this.baseHp;
    }
    if (this.curHp < 0) {
      this.curHp = 0;
    }
    if (this.curMp < 0) {
      this.curMp = 0;
    }
    if (this.curHp <= 0 && this.state != 14 && this.state != 5) {
      this.curHp = 1;
    }

    if (dmg <= 0) {
      if (this.isPlayer) {
        Game2.showText("", this.posX, this.posY - this.baseHeight, 0, -2, 7);
      } else {
        Game2.showText("", this.posX, this.posY - this.baseHeight, 0, -2, 4);
      }
    } else {
      Game2.showText(
              (new StringBuffer("-")).append(dmg).toString(),
              this.posX,
              this.posY - this.baseHeight,
              0,
              -2,
              0);
    }

    if (dmg > 0) {
      this.hitStun = 4;
    }
    this.playEffect(49);
  }

  /**
   * Picked up by the next update(); (0,0) means none and is ignored.
   */
  public final void setPendingMove(short x, short y) {
    this.pendingX = x;
    this.pendingY = y;
  }

  /**
   * Fills both pools, stands the char, attaches effect 20 and closes the active dialog.
   */
  public final void respawn() {
    this.curHp = this.maxHp;
    this.curMp = this.maxMp;
    this.state = 1;
    this.targetY = 0;
    this.targetX = 0;
    this.animFrame = 0;
    EffectManager.attach(20, this, 2);
    Game2.getScreen().activeDialog = null;
  }

  /**
   * Uses the first bag item of the given type whose requiredLevel is at most the main char's
   * level, sends its index and returns true. It reads mainInstance directly, so the main char must
   * already exist.
   */
  public final boolean findSkillUsable(int skillType) {
    if (this.bagItems == null) {
      return false;
    }

    for (int i = 0; i < this.bagItems.length; i++) {
      if (this.bagItems[i] != null
              && this.bagItems[i].info.type == skillType
              && this.bagItems[i].info.requiredLevel <= mainInstance.level) {
        ServerConnection.getConnection().sendUseItem(i);
        return true;
      }
    }
    return false;
  }

  /**
   * True only for the ten listed map ids.
   */
  private static boolean isSpecialMap() {
    if (MapLoader.mapId != 1 && MapLoader.mapId != 27 && MapLoader.mapId != 72 && MapLoader.mapId != 10
            && MapLoader.mapId != 17 && MapLoader.mapId != 22 && MapLoader.mapId != 32 && MapLoader.mapId != 38
            && MapLoader.mapId != 43 && MapLoader.mapId != 48) {
      return false;
    }
    return true;
  }

  /**
   * Needs a target and a main skill outside groups 2 and 3. A target with teamType 3, or a main
   * char with teamType 3, or both with teamType 1, is attackable unless it is a quest target or
   * the map is special. Any other target needs a link: it last attacked the main char, or (off
   * special maps) it was the main char's last target or last targeted the main char. States 14 and
   * 5 are never attackable.
   */
  public final boolean canAttack(GameChar target) {
    if (target != null && getMain().currentSkill != null
            && getMain().currentSkill.skill.group != 2
            && getMain().currentSkill.skill.group != 3
            && (getMain().currentSkill.skill.group != 4 || target.state == 14 || target.state == 5)) {
      hostile:
      {
        if (target.teamType == 3) {
          if (!isQuestTarget(target) && !isSpecialMap()) {
            break hostile;
          }
        }
        if (getMain().teamType == 3) {
          if (!isQuestTarget(target) && !isSpecialMap()) {
            break hostile;
          }
        }
        if (getMain().teamType == 1 && target.teamType == 1) {
          if (!isQuestTarget(target) && !isSpecialMap()) {
            break hostile;
          }
        }
        if ((getMain().lastAttackerId < 0 || getMain().lastAttackerId != target.playerNo)
                && (getMain().lastTargetId < 0 || getMain().lastTargetId != target.playerNo || isSpecialMap())
                && (target.lastTargetId < 0 || target.lastTargetId != getMain().playerNo || isSpecialMap())) {
          return false;
        }
      }
      if (target.state != 14 && target.state != 5) {
        return true;
      }
      return false;
    }
    return false;
  }

  private static boolean isQuestTarget(GameChar target) {
    // True when the char's playerNo equals the id of any entry in Game2.questTargets.
    for (int i = 0; i < Game2.questTargets.size(); i++) {
      QuestState questState = (QuestState) Game2.questTargets.elementAt(i);
      if (target.playerNo == questState.id) {
        return true;
      }
    }
    return false;
  }

  /**
   * Plays effect 21 on the main char, drops its partner, and removes bag items of types 23, 24 and
   * 25 before clearing the ItemTypes registry.
   */
  public static void removeQuestItems() {
    getMain().playSecondEffect(21);
    getMain().partner = null;
    for (int i = 0; i < getMain().bagItems.length; i++) {
      if (getMain().bagItems[i] != null && (getMain().bagItems[i].info.type == 25 || getMain().bagItems[i].info.type == 23 || getMain().bagItems[i].info.type == 24)) {
        getMain().bagItems[i] = null;
      }
    }
    ItemTypes.clear();
  }

  /**
   * Resets every static, including the main char and the pose table; paintBody draws nothing until
   * cinitclone rebuilds partOffsets, because its failure is caught.
   */
  public static void clears() {
    clanInfo = null;
    partOffsets = null;
    mainInstance = null;
    mainLoadedFlag = false;
    mainSpawnFlag = false;
    targetLocked = false;
  }
}
