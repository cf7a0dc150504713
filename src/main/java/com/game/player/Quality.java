/*
 * Loads one item's tier, power, level requirement, name and description from a static table, which
 * loadData must fill before any Quality is built; numeric cells use the item id as row, while
 * strings pass it second.
 */
package com.game.player;

import com.calriLia.DataTable;

public final class Quality
{

    public int id;
    public byte tier;
    public int power;
    public int levelReq;
    public String name;
    public String desc;
    private static DataTable data;
    public static final String qualityNames[] =
    {
        "\u666E\u901A\u7684", "\u4F18\u8D28\u7684", "\u6B8B\u9177\u7684", "\u72C2\u6012\u7684", "\u5B8C\u7F8E\u7684"
    };

    public Quality(int itemId)
    {
        id = itemId;
        tier = (byte)data.getInt(itemId, 1);
        power = data.getInt(itemId, 2);
        levelReq = data.getInt(itemId, 3);
        name = data.getString(0, itemId);
        desc = data.getString(1, itemId);
    }

    public static void loadData(String path)
    {
        data = new DataTable(path);
    }

}
