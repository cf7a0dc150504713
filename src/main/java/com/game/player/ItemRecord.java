/*
 * Builds one item's fields from a row of the shared static DataTable, which must be set before any
 * record is made.
 */
package com.game.player;

import com.calriLia.DataTable;

public final class ItemRecord
{
	
	/*****************************************************************************/
	static DataTable             dataSource;

	/*****************************************************************************/
	public int                   itemId;
	public String                name;
	public boolean               enabled;

	public byte                  tier;
	private byte                 strength;
	private byte                 agility;
	private byte                 intellect;
	private byte                 stamina;

	public String                imageName;
	
	public String                note;
	public String                extra;
	
	/*****************************************************************************/
	public ItemRecord(int dataRow)
	{
		this.itemId = dataRow;
		// Strings are read as (column, row) but ints as (row, column); keep that order when adding
		// fields.
		this.name = dataSource.getString(0, dataRow);
		// enabled is true only when column 1 holds 0.
		this.enabled = dataSource.getInt(dataRow, 1)  == 0;
		this.tier = (byte)dataSource.getInt(dataRow, 2);
		// The byte casts keep the low 8 bits, so a stored 200 reads as -56.
		this.strength = (byte)dataSource.getInt(dataRow, 3);
		this.agility = (byte)dataSource.getInt(dataRow, 4);
		this.intellect = (byte)dataSource.getInt(dataRow, 5);
		this.stamina = (byte)dataSource.getInt(dataRow, 6);
		this.imageName = dataSource.getString(1, dataRow);
		this.note = dataSource.getString(2, dataRow);
		// Any note containing null as a substring, not only the exact word, becomes empty.
		if(this.note.indexOf("null") >= 0)
		{
			this.note = "";
		}
		this.extra = dataSource.getString(3, dataRow);
	}
	
}
