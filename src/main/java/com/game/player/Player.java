/*
 * Keeps one character's gold, weapon and weapon level, three slot tables and five material
 * counters, and the rules for changing them. The tables are a 12-row bag, 12-row materials and
 * 30-row items; each row holds an id, an amount and a level, and an id of -1 marks an empty row.
 * Gear lives in a static array of fifteen PlayerProgress records shared by every Player, or in a
 * private record when type is 2, and the gear getters and setters pick the record by type. Adding,
 * equipping, consuming and tryAdvance change the tables and then call compact, so filled rows stay
 * ahead of their count. loadData must run before any role is set, and load must read exactly the
 * layout that save writes.
 */
package com.game.player;

import android.util.Log;

import com.calriLia.DataTable;
import com.calriLia.LogUtil;
import com.drasaNo.AchievementManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

public final class Player
{
    /**
     * Row of the role data table and index into roles; forId matches players on it.
     */
    public int roleId = 0;
    /**
     * -1 means no weapon; equipWeapon swaps this with an item row.
     */
    public int weapon = -1;
    /**
     * tryAdvance reads levelTable[weaponLevel - 1] and advances only levels 1 to 3.
     */
    public int weaponLevel = -1;
    byte kind = -1;
    private boolean active = true;
    /**
     * Each row is id, amount, level; the first bagCount rows are the filled ones.
     */
    public int[][] bag = null;
    public int bagCount;
    /**
     * Shared by every Player and built once by the first constructor, with one record per role id
     * 0 to 14.
     */
    public static PlayerProgress[] roles = null;
    /**
     * Built only when type is 2; players of other types leave it null.
     */
    private PlayerProgress standalone = null;
    /**
     * addGold keeps this at or below 999999.
     */
    public long gold;
    private byte extra = 0;
    public int reserveB = 0;
    public byte skillId = 0;
    public int roleType;
    public int level;
    public int reserveA = 0;
    /**
     * Number of filled rows at the front of materials, kept by addItem and compact.
     */
    private int materialCount;
    private int itemCount;
    /**
     * Rows are material id, stack size, and a third column that is 1 in every row written here.
     */
    public int[][] materials = null;
    /**
     * Rows are id, amount, level; checkAchievements counts the rows at level 3 and at level 4.
     */
    public int[][] items = null;
    /**
     * The list that forId searches for a player with a matching roleId.
     */
    private static Vector instances = null;
    private static Vector pool = null;
    public String roleName = null;
    private String note = null;
    private String rolePrefix = null;
    /**
     * Indexed by weaponLevel - 1 in tryAdvance; columns are amount of material 15, amount of material
     * 16, offset of the third material id from 17, amount of that third material, and gold cost.
     * Level 4 is the last, so the all-zero row is never read.
     */
    public int levelTable[][] =
    {
        {
            5, 5, 1, 3, 20
        },
        {
            10, 10, 2, 3, 50
        },
        {
            15, 15, 3, 1, 100
        },
        new int[5]
    };
    /**
     * Role table loaded by loadData, read with the role id as row.
     */
    static DataTable data;
    /**
     * Five counters indexed by material id minus 15, so material ids 15 to 19 map to indexes 0 to
     * 4.
     */
    public int useCounts[];
    /**
     * Body and skill sprites, loaded by setRole only for active players.
     */
    SpriteAnimation body;
    SpriteAnimation skill;

    /**
     * 1 selects the shared roles[roleId] record and 2 the standalone one; for other values the
     * getters fall back to roles and the setters change nothing.
     */
    byte type;
    {
        body = null;
        skill = null;
    }

    private Player(int roleId, boolean active, byte type)
    {
        // The field initializers set these tables to null, so each one is built and filled with
        // empty rows on every construction.
        if(bag == null)
        {
            int dims[] =
            {
                12, 3
            };
            // Empty bag rows are id -1, amount 0, level 0, while empty item rows are -1, 1, 1.
            bag = (int[][])Array.newInstance(Integer.TYPE, dims);
            for(int index = 0; index < bag.length; index++)
            {
                bag[index][0] = -1;
                bag[index][1] = 0;
                bag[index][2] = 0;
            }

        }
        if(materials == null)
        {
            int dims[] =
            {
                12, 3
            };
            materials = (int[][])Array.newInstance(Integer.TYPE, dims);
            for(int index = 0; index < materials.length; index++)
            {
                materials[index][0] = -1;
                materials[index][1] = 0;
                materials[index][2] = 1;
            }

        }
        if(items == null)
        {
            int dims[] =
            {
                30, 3
            };
            items = (int[][])Array.newInstance(Integer.TYPE, dims);
            for(int index = 0; index < items.length; index++)
            {
                items[index][0] = -1;
                items[index][1] = 1;
                items[index][2] = 1;
            }

        }
        if(useCounts == null)
        {
            useCounts = new int[5];
            for(int index = 0; index < useCounts.length; index++)
            {
                useCounts[index] = 0;
            }

        }
        this.type = type;
        if(this.type == 2)
        {
            standalone = new PlayerProgress(roleId);
        }
        // The static roles array is created only once, so later players reuse the same fifteen
        // records.
        if(roles == null)
        {
            roles = new PlayerProgress[15];
            for(int index = 0; index < 15; index++)
            {
                roles[index] = new PlayerProgress(index);
            }

        }
        // A role id of -1 builds a player without reading the role table or loading sprites.
        if(roleId != -1)
        {
            setRole(roleId, active);
        }
    }

    /**
     * Returns the first entry of instances whose roleId matches; when instances is empty, a new
     * Player is built from the given arguments.
     */
    public static Player forId(int roleId, boolean active, byte type)
    {
        if(instances == null)
        {
            instances = new Vector();
        }
        if(pool == null)
        {
            pool = new Vector();
        }
        Player player = null;
        for(int index = 0; index < instances.size(); index++)
        {
            player = (Player)instances.elementAt(index);
            if(player.roleId == roleId)
            {
                return player;
            }
        }


        if(instances.isEmpty() || player == null)
        {
            player = new Player(roleId, active, type);
        }
        return player;
    }

    /**
     * Passes index first and textId second, the same cell order setRole uses in getString(0,
     * roleId) for the name.
     */
    public static String getText(int textId, int index)
    {
        return data.getString(index, textId);
    }

    // Moves empty slots (id -1) to the end of the bag and lowers its count.
    private void compact(byte bType)
    {
        int[][] bagTable = null;
        int slotCount = 0;
        // Type 1 selects items and 2 selects materials; these are the only values passed in this
        // class.
        switch(bType)
        {
        case 1: // '\001'
            bagTable = items;
            slotCount = itemCount;
            break;

        case 2: // '\002'
            bagTable = materials;
            slotCount = materialCount;
            break;
        }
        // Only the first slotCount rows are counted, and that is how far the count drops at the
        // end.
        int emptyCount = 0;
        for(int index = 0; index < slotCount; index++)
        {
            if(bagTable[index][0] == -1)
            {
                emptyCount++;
            }
        }
            
        

        // Each pass moves empty rows one step toward the end across the whole table. Example: ids
        // 5, -1, -1, 7 with count 4 give emptyCount 2; the first pass gives 5, -1, 7, -1, the
        // second 5, 7, -1, -1, and the count ends at 2.
        for(int index = emptyCount; index > 0; index--)
        {
            for(int index2 = 0; index2 < bagTable.length - 1; index2++)
            {
                if(bagTable[index2][0] == -1)
                {
                    // The whole three-column row is swapped, so an id keeps its own amount and
                    // level.
                    int swap[] =
                    {
                        bagTable[index2][0], bagTable[index2][1], bagTable[index2][2]
                    };
                    bagTable[index2][0] = bagTable[index2 + 1][0];
                    bagTable[index2][1] = bagTable[index2 + 1][1];
                    bagTable[index2][2] = bagTable[index2 + 1][2];
                    bagTable[index2 + 1][0] = swap[0];
                    bagTable[index2 + 1][1] = swap[1];
                    bagTable[index2 + 1][2] = swap[2];
                }
            }

        }
        switch(bType)
        {
        case 1: // '\001'
            itemCount -= emptyCount;
            break;

        case 2: // '\002'
            materialCount -= emptyCount;
            break;
        }
    }

    /**
     * Must run before setRole, because setRole reads the skill id, the type column and the name
     * from this table.
     */
    public static void loadData(String s)
    {
        data = new DataTable(s);
    }

    /**
     * The cell is narrowed to a byte, so values above 127 wrap; for example, 200 comes back as
     * -56.
     */
    public static int readField(int recordId, int fieldId)
    {
        return (byte)data.getInt(recordId, fieldId);
    }

    private void checkAchievements()
    {
        // All 30 rows are scanned, not only the first itemCount, so rows past the count still
        // count if their level is 3 or 4.
        int fourStarCount = 0;
        int threeStarCount = 0;
        for(int index = 0; index < items.length; index++)
        {
            if(items[index][2] == 3)
            {
                threeStarCount++;
                continue;
            }
            if(items[index][2] == 4)
            {
                fourStarCount++;
            }
        }

        // A row whose id comes again in a later row takes one off the count of its star level,
        // so each id counts once toward the six needed.
        for(int outer = 0; outer < items.length; outer++)
        {
            for(int inner = items.length - 1; inner > outer; inner--)
            {
                if(items[outer][0] != items[inner][0])
                {
                    continue;
                }
                if(items[outer][2] == 3)
                {
                    threeStarCount--;
                } else
                if(items[outer][2] == 4)
                {
                    fourStarCount--;
                }
                break;
            }

        }

        // Example: seven rows at level 3, six of them with id 3, count 7 at first; the first five
        // rows with id 3 each have a later repeat, which leaves 2, short of 6.
        if(threeStarCount >= 6)
        {
            AchievementManager.getInstance().checkAchievement(48, this);
        }
        if(fourStarCount >= 6)
        {
            AchievementManager.getInstance().checkAchievement(49, this);
        }
    }

    public final void setRoleRank(int rank)
    {
        // Types other than 1 and 2 leave both records unchanged.
        switch(type)
        {
        case 1: // '\001'
            roles[roleId].setRank(rank);
            break;

        case 2: // '\002'
            standalone.setRank(rank);
            break;
        }
    }

    /**
     * Swaps the equipped first gear with items[index]: the old gear goes into that row with amount
     * 1, and nextId and nextLevel become equipped. A negative index with nextId of 0 or more
     * unequips, setting the id to -1 and the level to 1 without writing a row.
     */
    public final void equip(int nextId, int index, int nextLevel)
    {
        // A type 1 player only gets a message and an early return when the item's levelReq is
        // above the role's level.
        if(type == 1)
        {
            Quality quality = new Quality(nextId);
            if(quality.levelReq > roles[roleId].getLevel())
            {
                GameScreen
                        .addMessage(-1, "\u9700\u8981\u7b49\u7ea7\u6ee1\u8db3" + quality.levelReq, 20, 0, null);
                return;
            }
        }
        // A type 2 player keeps its gear in standalone, where its getters read it.
        PlayerProgress progress = type == 2 ? standalone : roles[roleId];
        if(index < 0 && nextId >= 0)
        {
            progress.gearId = -1;
            progress.gearLevel = 1;
            compact((byte)1);
        } else
        if(index < 0 || index >= items.length)
        {
            LogUtil.logError("play", 455, "updateAttack");
        } else
        {
            items[index][0] = progress.gearId;
            items[index][1] = 1;
            if(nextLevel < 0)
            {
                // With a negative nextLevel, a stored level of 0 or less goes into the row as 1;
                // for example, level 0 is written as 1.
                items[index][2] = progress.gearLevel <= 0 ? 1 : progress.gearLevel;
            } else
            {
                items[index][2] = progress.gearLevel;
            }
            progress.gearId = nextId;
            progress.gearLevel = nextLevel;
            // An old gear id of -1 leaves an empty row, which compact moves behind the filled
            // ones.
            compact((byte)1);
            // Achievement 33 is checked only when both gear ids are above 0, so an id of 0 counts
            // as unequipped here.
            if(progress.gearId > 0 && progress.secondGearId > 0)
            {
                AchievementManager.getInstance().checkAchievement(33, this);
            }
        }
    }

    public final void setRole(int roleId, boolean active)
    {
        this.roleId = roleId;
        // Column 2 of the role row is the skill id and column 8 picks the asset files "/role<type>"
        // and "/sk<type>".
        skillId = (byte)data.getInt(roleId, 2);
        roleType = data.getInt(roleId, 8);
        // The name is read with getString(0, roleId), the same cell order getText uses.
        roleName = data.getString(0, roleId);
        rolePrefix = "/role" + roleType;
        if(active)
        {
            // Sprites load only while body or skill is still null, so later setRole calls keep the
            // sprites already loaded.
            if(body == null)
            {
                body = new SpriteAnimation();
                // The body uses the .png image with the .act file, and the skill uses the .png
                // with the .sprite file.
                body.loadFromStream((new StringBuilder(String
                        .valueOf(rolePrefix))).append(".png").toString(), (new StringBuilder(String.valueOf(rolePrefix)))
                        .append(".act").toString());
            }
            if(skill == null)
            {
                skill = new SpriteAnimation();
                skill.loadFromStream((new StringBuilder("/sk")).append(roleType).append(".png").toString(), (new StringBuilder("/sk"))
                        .append(roleType).append(".sprite").toString());
            }
        }
    }

    /**
     * Reads the fields in the same order and with the same table sizes that save writes. Any
     * exception is logged and swallowed, so fields read before the failure keep their new values
     * and the rest keep their old ones.
     */
    public final void load(DataInputStream dIs)
    {
        try
        {
            gold = dIs.readLong();
            weapon = dIs.readInt();
            weaponLevel = dIs.readInt();
            if(bag == null)
            {
                int dims[] =
                {
                    12, 3
                };
                bag = (int[][])Array.newInstance(Integer.TYPE, dims);
            }
            for(int i = 0; i < bag.length; i++)
            {
                for(int j = 0; j < bag[i].length; j++)
                {
                    // The row count comes from the existing table, so a stream written with other
                    // table sizes would be misread from this point on.
                    bag[i][j] = dIs.readInt();
                }

            }

            bagCount = dIs.readInt();
            if(materials == null)
            {
                int dims[] =
                {
                    12, 3
                };
                materials = (int[][])Array.newInstance(Integer.TYPE, dims);
            }
            for(int j = 0; j < materials.length; j++)
            {
                for(int k = 0; k < materials[j].length; k++)
                {
                    materials[j][k] = dIs.readInt();
                }

            }

            materialCount = dIs.readInt();
            if(items == null)
            {
                int dims[] =
                {
                    30, 3
                };
                items = (int[][])Array.newInstance(Integer.TYPE, dims);
            }
            for(int k = 0; k < items.length; k++)
            {
                for(int l = 0; l < items[k].length; l++)
                {
                    items[k][l] = dIs.readInt();
                }

            }

            itemCount = dIs.readInt();
            if(useCounts == null)
            {
                useCounts = new int[5];
            }
            for(int l = 0; l < useCounts.length; l++)
            {
                useCounts[l] = dIs.readInt();
            }

        }catch (Exception e){
			Log.w("----log----", "cPlay.load()");            
            Log.w("----Throwable----", e);
        }

    }

    /**
     * Layout: gold (long), weapon, weaponLevel, 12x3 bag ints, bagCount, 12x3 material ints,
     * materialCount, 30x3 item ints, itemCount, then five use counters.
     */
    public final void save(DataOutputStream dos)
    {
        Log.w("----log----", "cplay_save_start");
        try{
        
        // Every row is written, empty ones included, so a record is always 8 + 4 × 172 = 696
        // bytes: 2 weapon ints, 36 + 1 bag ints, 36 + 1 material ints, 90 + 1 item ints and 5
        // counters.
        dos.writeLong(gold);
        dos.writeInt(weapon);
        dos.writeInt(weaponLevel);
        for(int i = 0; i < bag.length; i++)
        {
            for(int j = 0; j < bag[i].length; j++)
            {
                dos.writeInt(bag[i][j]);
            }

        }

        dos.writeInt(bagCount);
        for(int j = 0; j < materials.length; j++)
        {
            for(int k = 0; k < materials[j].length; k++)
            {
                dos.writeInt(materials[j][k]);
            }

        }

        dos.writeInt(materialCount);
        for(int k = 0; k < items.length; k++)
        {
            for(int l = 0; l < items[k].length; l++)
            {
                dos.writeInt(items[k][l]);
            }

        }

        dos.writeInt(itemCount);
        for(int l = 0; l < useCounts.length; l++)
        {
            dos.writeInt(useCounts[l]);
        }

        }catch(Exception e){
        	Log.w("----log----", "cPlay.save()");
            Log.w("----Throwable----", e);
        	// SaveManager.save then keeps the previous save instead of writing a cut record.
        	throw new RuntimeException(e);
        }
        Log.w("----log----", "cplay_save_end");
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Only weapon levels 1..3 advance, since level 4 is the last and levelTable[weaponLevel - 1] has
     * no other row. Example at level 1: needs 5 of material 15, 5 of 16, 3 of material 17 and 20
     * gold.
     */
    public final boolean tryAdvance()
    {
        // At level 4, which equals levelTable.length, or below level 1, the method returns false
        // without touching anything.
        if(weaponLevel < 1 || weaponLevel >= levelTable.length)
        {
            return false;
        }
        int slots[] =
        {
            -1, -1, -1
        };
        boolean firstFound = false;
        boolean secondFound = false;
        boolean thirdFound = false;
        // Only the first stack of each needed id that is big enough is taken, and stacks are never
        // combined; two stacks of 3 of material 15 do not meet a need of 5.
        for(int index = 0; index < materialCount; index++)
        {
            if(materials[index][0] == 15 && !firstFound && materials[index][1] >= levelTable[weaponLevel - 1][0])
            {
                slots[0] = index;
                firstFound = true;
            }
            if(materials[index][0] == 16 && !secondFound && materials[index][1] >= levelTable[weaponLevel - 1][1])
            {
                slots[1] = index;
                secondFound = true;
            }
            // The third material id is 17 plus the table offset minus 1, so level 1 needs id 17
            // and level 3 needs id 19.
            if(materials[index][0] == 17 + levelTable[weaponLevel - 1][2] - 1 && !thirdFound && materials[index][1] >= levelTable[weaponLevel - 1][3])
            {
                slots[2] = index;
                thirdFound = true;
            }
        }

        // Materials and gold are spent only after all three stacks and enough gold are found, so a
        // failed attempt changes nothing.
        if(firstFound && secondFound && thirdFound && gold >= levelTable[weaponLevel - 1][4])
        {
            for(int index = 0; index < slots.length; index++)
            {
                if(index == 2)
                {
                    materials[slots[index]][1] -= levelTable[weaponLevel - 1][3];
                    // The third material's counter sits at index levelTable[weaponLevel-1][2] + 1,
                    // e.g. level 2 uses useCounts[3] for material 18.
                    useCounts[(levelTable[weaponLevel - 1][2] + 2) - 1] -= levelTable[weaponLevel - 1][3];
                } else
                {
                    materials[slots[index]][1] -= levelTable[weaponLevel - 1][index];
                    useCounts[index] -= levelTable[weaponLevel - 1][index];
                }
                // An emptied stack gets id -1 here, and the compact call below moves it behind the
                // filled rows.
                if(materials[slots[index]][1] <= 0)
                {
                    materials[slots[index]][0] = -1;
                }
                if(useCounts[index] <= 0)
                {
                    useCounts[index] = 0;
                }
            }

            gold -= levelTable[weaponLevel - 1][4];
            weaponLevel++;
            compact((byte)2);
            // Achievement 34 is checked on every advance and achievement 35 only on reaching level
            // 4.
            AchievementManager.getInstance().checkAchievement(34, this);
            if(weaponLevel == 4)
            {
                AchievementManager.getInstance().checkAchievement(35, this);
            }
            checkAchievements();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * bagType 0 is the bag, 1 the items and 2 the materials. It returns false only when the table
     * is full, which means the count has reached length - 1, so at most 11 bag, 29 item and 11
     * material rows are filled.
     */
    public final boolean addItem(byte bagType, int itemId, int count)
    {
        switch(bagType)
        {
        case 0: // '\0'
            boolean alreadyOwned = false;
            if(bagCount >= bag.length - 1)
            {
                GameScreen.addMessage(-1, "\u9526\u56ca\u80cc\u5305\u5df1\u6ee1\uff01", 20, 0, null);
                return false;
            }
            for(int i = 0; i < bagCount; i++)
            {
                if(bag[i][0] != itemId)
                {
                    continue;
                }
                alreadyOwned = true;
                break;
            }

            // A bag id that is already held only shows a message; nothing is added and the call
            // still returns true.
            if(alreadyOwned)
            {
                GameScreen.addMessage(-1, "\u5df2\u83b7\u5f97\u6b64\u9526\u56ca\uff0c\u91cd\u590d\u83b7\u5f97\u4f1a\u81ea\u52a8\u8986\u76d6\uff01", 20, 0, null);
            } else
            {
                if(type == 1)
                {
                    boolean firstTime = true;
                    for(int slot = 0; slot < bag.length; slot++)
                    {
                        if(bag[bagCount][0] == itemId)
                        {
                            firstTime = false;
                        }
                    }

                    if(firstTime)
                    {
                        AchievementManager.getInstance().addProgress(19);
                        AchievementManager.getInstance().checkAchievement(19, this);
                    }
                }
                // The new bag row goes at bagCount, the first free row, with amount 1 and level 1.
                bag[bagCount][0] = itemId;
                bag[bagCount][1] = 1;
                bag[bagCount][2] = 1;
                bagCount++;
            }
            break;

        case 1: // '\001'
            if(itemCount >= items.length - 1)
            {
                GameScreen.addMessage(-1, "\u9053\u5177\u80cc\u5305\u5df1\u6ee1\uff01", 20, 0, null);
                return false;
            }
            // The count argument goes into the level column while the amount stays 1; for example,
            // addItem(1, id, 3) stores a level-3 row, which checkAchievements then counts.
            items[itemCount][0] = itemId;
            items[itemCount][1] = 1;
            items[itemCount][2] = count;
            itemCount++;
            if(type == 1)
            {
                checkAchievements();
            }
            break;

        case 2: // '\002'
            // The counter is raised before the slot search; for example, material 17 raises
            // useCounts[2].
            useCounts[itemId - 15]++;
            // The first stack of this id holding 99 or fewer grows by one, so a stack tops out at
            // 100.
            for(int i = 0; i < materialCount; i++)
            {
                if(materials[i][0] != itemId)
                {
                    continue;
                }
                // A full stack is passed over: the material goes into the next stack or a new slot.
                if(materials[i][1] > 99)
                {
                    continue;
                }
                materials[i][1]++;
                return true;
            }

            if(materialCount >= materials.length - 1)
            {
                GameScreen.addMessage(-1, "\u6750\u6599\u80cc\u5305\u5df1\u6ee1\uff01", 20, 0, null);
                // The material was not taken, so it is not counted either.
                useCounts[itemId - 15]--;
                return false;
            }
            // A new stack starts at 1 in the first free row.
            materials[materialCount][0] = itemId;
            materials[materialCount][1] = 1;
            materials[materialCount][2] = 1;
            materialCount++;
            break;
        }
        return true;
    }

    /**
     * Reads roles[roleId] whatever the type, as do getRoleExpForNextLevel and getRoleExpRemaining.
     */
    public final int getRoleLevel()
    {
        return roles[roleId].getLevel();
    }

    /**
     * Like setRoleRank, this writes the shared record for type 1 and the standalone one for type
     * 2, and does nothing for other types.
     */
    public final void setGearId(int gearId)
    {
        switch(type)
        {
        case 1: // '\001'
            roles[roleId].gearId = gearId;
            break;

        case 2: // '\002'
            standalone.gearId = gearId;
            break;
        }
    }

    /**
     * Same swap as equip, but on this player's own weapon and weaponLevel fields; clearing
     * sets weaponLevel to 1.
     */
    public final void equipWeapon(int nextId, int index, int nextLevel)
    {
        // Unlike equip and equipSecond, this has no level requirement check.
        if(index < 0 && nextId >= 0)
        {
            weapon = -1;
            weaponLevel = 1;
            compact((byte)1);
        } else
        if(index < 0 || index >= items.length)
        {
            LogUtil.logError("play", 338, "updateAttack");
        } else
        {
            items[index][0] = weapon;
            items[index][1] = 1;
            if(nextLevel < 0)
            {
                // With a negative nextLevel, a weapon level of 0 or less goes into the row as 1.
                items[index][2] = weaponLevel <= 0 ? 1 : weaponLevel;
            } else
            {
                items[index][2] = weaponLevel;
            }
            weapon = nextId;
            weaponLevel = nextLevel;
            compact((byte)1);
        }
    }

    public final int getRoleRank()
    {
        int i = 0;
        switch(type)
        {
        case 1: // '\001'
            i = roles[roleId].getRank();
            break;

        case 2: // '\002'
            i = standalone.getRank();
            break;

        // Types other than 1 and 2 read the shared roles record.
        default:
            i = roles[roleId].getRank();
            break;
        }
        return i;
    }

    public final void setGearLevel(int gearLevel)
    {
        switch(type)
        {
        case 1: // '\001'
            roles[roleId].gearLevel = gearLevel;
            break;

        case 2: // '\002'
            standalone.gearLevel = gearLevel;
            break;
        }
    }

    /**
     * Does the same swap as equip, but for the second gear slot. After a swap it always adds
     * progress to achievement 33 and checks it, while equip only checks it when both gear ids are
     * above 0.
     */
    public final void equipSecond(int nextId, int index, int level)
    {
        if(type == 1)
        {
            Quality quality = new Quality(nextId);
            if(quality.levelReq > roles[roleId].getLevel())
            {
                GameScreen
                        .addMessage(-1, "\u9700\u8981\u7b49\u7ea7\u6ee1\u8db3" + quality.levelReq, 20, 0, null);
                return;
            }
        }
        PlayerProgress progress = type == 2 ? standalone : roles[roleId];
        if(index < 0 && nextId >= 0)
        {
            progress.secondGearId = -1;
            progress.secondGearLevel = 1;
            compact((byte)1);
        } else
        if(index < 0 || index >= items.length)
        {
            LogUtil.logError("play", 599, "updateAttack");
        } else
        {
            items[index][0] = progress.secondGearId;
            items[index][1] = 1;
            if(level < 0)
            {
                items[index][2] = progress.secondGearLevel <= 0 ? 1 : progress.secondGearLevel;
            } else
            {
                items[index][2] = progress.secondGearLevel;
            }
            progress.secondGearId = nextId;
            progress.secondGearLevel = level;
            compact((byte)1);
            AchievementManager.getInstance().addProgress(33);
            AchievementManager.getInstance().checkAchievement(33, this);
        }
    }

    public final int getGearId()
    {
        int i = 0;
        switch(type)
        {
        case 1: // '\001'
            i = roles[roleId].gearId;
            break;

        case 2: // '\002'
            i = standalone.gearId;
            break;

        default:
            i = roles[roleId].gearId;
            break;
        }
        return i;
    }

    public final void setSecondGearId(int secondGearId)
    {
        switch(type)
        {
        case 1: // '\001'
            roles[roleId].secondGearId = secondGearId;
            break;

        case 2: // '\002'
            standalone.secondGearId = secondGearId;
            break;
        }
    }

    public final void consumeItem(int itemId, int amount, int slot)
    {
        // slot is checked against items.length only, yet tier 3 also uses it as an index into
        // the 12-row materials table.
        if(slot < 0 || slot >= items.length)
        {
            LogUtil.logError("play", 636, "updateAttack");
        } else
        {
            Quality quality = new Quality(itemId);
            // The gold is paid before the tier is checked, so every tier pays out power × amount /
            // 3 with integer division; power 10 with amount 2 gives 6.
            addGold((quality.power * amount) / 3);
            // Items of tiers 1 and 2 live in items. A row holding more than amount shrinks;
            // otherwise it resets to the empty form -1, 1, 1. For example, an amount of 3 with 3
            // held empties the row.
            if(quality.tier == 2 || quality.tier == 1)
            {
                if(items[slot][1] > amount)
                {
                    items[slot][1] -= amount;
                } else
                {
                    items[slot][0] = -1;
                    items[slot][1] = 1;
                    items[slot][2] = 1;
                }
                compact((byte)1);
                return;
            }
            // Tier 3 takes from materials at the same slot; any other tier only pays gold.
            if(quality.tier == 3)
            {
                if(materials[slot][1] > amount)
                {
                    materials[slot][1] -= amount;
                } else
                {
                    materials[slot][0] = -1;
                    materials[slot][1] = 1;
                    materials[slot][2] = 1;
                }
                compact((byte)2);
            }
        }
    }

    public final int getGearLevel()
    {
        int i = 0;
        switch(type)
        {
        case 1: // '\001'
            i = roles[roleId].gearLevel;
            break;

        case 2: // '\002'
            i = standalone.gearLevel;
            break;

        default:
            i = roles[roleId].gearLevel;
            break;
        }
        return i;
    }

    public final void setSecondGearLevel(int secondGearLevel)
    {
        switch(type)
        {
        case 1: // '\001'
            roles[roleId].secondGearLevel = secondGearLevel;
            break;

        case 2: // '\002'
            standalone.secondGearLevel = secondGearLevel;
            break;
        }
    }

    public final int getSecondGearId()
    {
        int i = 0;
        switch(type)
        {
        case 1: // '\001'
            i = roles[roleId].secondGearId;
            break;

        case 2: // '\002'
            i = standalone.secondGearId;
            break;

        default:
            i = roles[roleId].secondGearId;
            break;
        }
        return i;
    }

    /**
     * Returns true only when the sum reaches 999999 and is capped there; for example, 999990 + 20
     * gives 999999. Achievements 36 and 37 get progress only on additions that stay under the cap.
     */
    public final boolean addGold(int amount)
    {
        if(gold + amount >= 999999L)
        {
            gold = 999999L;
            return true;
        } else
        {
            gold = gold + amount;
            AchievementManager.getInstance().addProgress(36);
            AchievementManager.getInstance().checkAchievement(36, this);
            AchievementManager.getInstance().addProgress(37);
            AchievementManager.getInstance().checkAchievement(37, this);
            return false;
        }
    }

    public final int getSecondGearLevel()
    {
        int i = 0;
        switch(type)
        {
        case 1: // '\001'
            i = roles[roleId].secondGearLevel;
            break;

        case 2: // '\002'
            i = standalone.secondGearLevel;
            break;

        default:
            i = roles[roleId].secondGearLevel;
            break;
        }
        return i;
    }

    public final int addRoleExp(int earned)
    {
        // When the shared record's addExp returns more than 0, the listed achievements are all
        // checked in one call.
        int levelsGained = roles[roleId].addExp(earned);
        if(levelsGained > 0)
        {
            AchievementManager.getInstance()
                    .checkAchievements(new int[]
                    {
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                        26, 27, 28, 29
                    }, this);
        }
        return levelsGained;
    }

    public final int getRoleExp()
    {
    	// Like the other getters, it falls back to the shared record for types other than 1 and 2.
    	switch (type) {
		case 1:
			return roles[roleId].getExp();
		case 2:
				return standalone.getExp();
		default:
			return roles[roleId].getExp();
	}
    }

    public final long getGold()
    {
        return gold;
    }

    public final int getRoleExpForNextLevel()
    {
        return roles[roleId].expForNextLevel();
    }

    public final int getRoleExpRemaining()
    {
        return roles[roleId].expRemaining();
    }

}
