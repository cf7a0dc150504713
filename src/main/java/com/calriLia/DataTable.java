/*
 * Parses a binary table resource: a header with column count, row count and one width byte per
 * integer column, then fixed-width big-endian integer records, then a UTF-8 text section split on
 * semicolons into string columns. The constructor parses the header and text once; getInt decodes
 * record bytes on demand from the kept buffer.
 */
package com.calriLia;

import com.game.player.gameMidlet;

/**
 * 装载文本格式数据表
 * <p>
 * 		<br>0 int16 int16 字段数
 * 		<br>2 int16 int16 记录数
 * 		<br>4 int8 字段key数量
 * 		{
 * 			type int8 字段类型
 *	 		}  列举 key数量
 * 		<br>
 *
 */
public final class DataTable {
	private String[][] table = null;
	private byte[] data;
	private int rowCount;
	private int keyCount;
	// 每个字段占用的字节数
	private byte[] columnTypes;
	private int recordSize;
	// 数据的起始偏移
	private int dataOffset = 0;
	// 字段数
	private int totalColumns;
	// text字段数
	private int stringColumns;
	// int字段数
	private int intColumns;

	/**
	 * 加载文本格式数据表文件
	 * 
	 * @param fileName 数据集文件名
	 */
	public DataTable(String fileName) {
		String path = "/data" + fileName;
		data = ResourceLoader.loadBytes(gameMidlet.instance, path);
		// Both counts are signed big-endian 16-bit values, since the high byte is not masked.
		totalColumns = ((data[0] << 8) | (data[1] & 0xFF));
		rowCount = ((data[2] << 8) | (data[3] & 0xFF));
		keyCount = data[4];
		columnTypes = new byte[keyCount];
		// Records start right after the five header bytes and the width list; recordSize is the
		// sum of the widths, e.g. widths 1 and 2 give 3 bytes per row.
		dataOffset = 5 + keyCount;
		for (int i = 0; i < columnTypes.length; i++) {
			columnTypes[i] = data[i + 5];
			recordSize += columnTypes[i];
		}
		stringColumns = totalColumns - keyCount;
		intColumns = totalColumns - stringColumns;

		// The text section begins two bytes after the last record; if no bytes remain, table stays
		// null and every getString returns null.
		int stringStart = 5 + keyCount + rowCount * recordSize + 2;
		int dataLen = data.length - stringStart;

		if (dataLen > 0) {
			try {
				String string = new String(data, stringStart,
						data.length - stringStart, "UTF-8");
				table = new String[stringColumns][rowCount];
				// Only one to four string columns are filled; any other count leaves the columns
				// empty or every entry null.
				switch (stringColumns) {
				case 4:
					ResourceLoader.splitFields(string, table[0], table[1],
							table[2], table[3], ';');
					break;
				case 3:
					ResourceLoader.splitFields(string, table[0], table[1],
							table[2], null, ';');
					break;
				case 2:
					ResourceLoader.splitFields(string, table[0], table[1],
							null, null, ';');
					break;
				case 1:
					ResourceLoader.splitFields(string, table[0], null, null,
							null, ';');
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the column first, then the row, unlike getInt; out-of-range indices give null instead
	 * of throwing.
	 */
	public final String getString(int column, int row) {
		if (table == null)
			return null;
		if (column >= 0 && row >= 0 && column < table.length && row < table[column].length) {
			return table[column][row];
		} else {
			return null;
		}
	}

	/**
	 * Widths 2, 4, 1 put row 3, column 2 at dataOffset + 6 + 21.
	 */
	public final int getInt(int row, int column) {
		/* 计算int数据偏移位置 */
		int off = 0;
		for (int i = 0; i < columnTypes.length; i++) {
			if (i == column) {
				break;
			}
			off += columnTypes[i];
		}
		// The column must be below the number of widths, because columnTypes is indexed directly;
		// widths 1 and 2 are read as signed, and any other width yields 0.
		int type = columnTypes[column];
		/* 定位到该位置 */
		int pos = off + recordSize * row + dataOffset;
		switch (type) {
		case 2:
			return ((this.data[pos] << 8) | (this.data[pos + 1] & 0xff));
		case 4:
			return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16
					| (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xFF);
		case 1:
			return this.data[pos];
		default:
			return 0;
		}
	}
}
