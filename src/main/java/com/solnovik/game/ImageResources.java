/*
 * Gives each image resource a fixed integer id from 0 to 25 by assigning the id fields one after
 * another from a counter in the static initializer. imagePaths is ordered so that imagePaths[id]
 * is the path for that id, so the assignment order and the path order must match entry for entry.
 * cardImagePaths is a separate list that none of these ids index.
 */
package com.solnovik.game;

/**
 * Index constants into imagePaths, named after their images and given out in order by a counter.
 * Id 16 (back.png) is kept private, so no public name has it while the array still needs index 16.
 */
public final class ImageResources {
	public static final int idInfo;
	public static final int idInfoBox;
	public static final int idCardIcon;
	public static final int idArmIcon;
	public static final int idMarks;
	public static final int idPoint;
	public static final int idPointDigital;
	public static final int idPointDigital1;
	public static final int idWordTitle;
	public static final int idWordBody;
	public static final int idWordSystem;
	public static final int idNumber;
	public static final int idArrow;
	public static final int idCardShadow;
	public static final int idWordXuanpai;
	public static final int idCardBaseSmall1;
	public static final int idNameBlack;
	public static final int idNameYellow;
	public static final int idCardBox;
	public static final int idNameBox;
	public static final int idSkillBack;
	public static final int idJf;
	public static final int idPackBase;
	public static final int idTaskWin;
	public static final int idLvUp;
	// takes id 16, not public
	private static int reservedId;
	/**
	 * Starts at 0, but the static block sets it to 1 before any use; after the block it holds 26,
	 * one past the last id.
	 */
	private static int idCounter = 0;
	public static final String[] cardImagePaths;
	public static final String[] imagePaths;

	static {
		// The counter starts at 1 because idInfo is set to 0 directly.
		idCounter = 1;
		idInfo = 0;
		idInfoBox = idCounter++;
		idCardIcon = idCounter++;
		idArmIcon = idCounter++;
		idMarks = idCounter++;
		idPoint = idCounter++;
		idPointDigital = idCounter++;
		idPointDigital1 = idCounter++;
		idWordTitle = idCounter++;
		idWordBody = idCounter++;
		idWordSystem = idCounter++;
		idNumber = idCounter++;
		idArrow = idCounter++;
		idCardShadow = idCounter++;
		idWordXuanpai = idCounter++;
		idCardBaseSmall1 = idCounter++;
		// Drawing id 16 here keeps every later id lined up with its path even though no public
		// field holds it; without this step idNameBlack would get 16 and point at back.png.
		reservedId = idCounter++;
		idNameBlack = idCounter++;
		idNameYellow = idCounter++;
		idCardBox = idCounter++;
		idNameBox = idCounter++;
		idSkillBack = idCounter++;
		idJf = idCounter++;
		idPackBase = idCounter++;
		idTaskWin = idCounter++;
		idLvUp = idCounter++;
		cardImagePaths = new String[]{"/cardbase.png", "/cardnumber.png", "/cardbasesmall.png", "/cardnumbersmall.png", "/cardiconmin.png"};
		// Twenty-six entries, one per id from 0 to 25. A new image needs its path at the same
		// position as its new counter assignment, or every id after it shifts.
		imagePaths = new String[]{"/info.png", "/infobox.png", "/cardicon.png", "/armicon.png", "/marks.png", "/point.png", "/point_digital.png", "/point_digital1.png", "/word_title.png", "/word_body.png", "/word_system.png", "/number.png", "/arrow.png", "/cardshadow.png", "/word_xuanpai.png", "/cardbasesmall_1.png", "/back.png", "/name_black.png", "/name_yellow.png", "/cardbox.png", "/name_box.png", "/skill_back.png", "/jf.png", "/packbase.png", "/taskwin.png", "/lvup.png"};

	}
}
