package com.solnovik.game;

/**
 * Index constants into imagePaths, given out in order by a counter. Id 16 is kept private, so the
 * public names skip Sixteen while the array still needs its entry at index 16.
 */
public final class ImageResources {
	public static final int idZero;
	public static final int idOne;
	public static final int idTwo;
	public static final int idThree;
	public static final int idFour;
	public static final int idFive;
	public static final int idSix;
	public static final int idSeven;
	public static final int idEight;
	public static final int idNine;
	public static final int idTen;
	public static final int idEleven;
	public static final int idTwelve;
	public static final int idThirteen;
	public static final int idFourteen;
	public static final int idFifteen;
	public static final int idSeventeen;
	public static final int idEighteen;
	public static final int idNineteen;
	public static final int idTwenty;
	public static final int idTwentyOne;
	public static final int idTwentyTwo;
	public static final int idTwentyThree;
	public static final int idTwentyFour;
	public static final int idTwentyFive;
	// takes id 16, not public
	private static int reservedId;
	private static int idCounter = 0;
	public static final String[] cardImagePaths;
	public static final String[] imagePaths;

	static {
		// The counter starts at 1 because idZero is set to 0 directly.
		idCounter = 1;
		idZero = 0;
		idOne = idCounter++;
		idTwo = idCounter++;
		idThree = idCounter++;
		idFour = idCounter++;
		idFive = idCounter++;
		idSix = idCounter++;
		idSeven = idCounter++;
		idEight = idCounter++;
		idNine = idCounter++;
		idTen = idCounter++;
		idEleven = idCounter++;
		idTwelve = idCounter++;
		idThirteen = idCounter++;
		idFourteen = idCounter++;
		idFifteen = idCounter++;
		reservedId = idCounter++;
		idSeventeen = idCounter++;
		idEighteen = idCounter++;
		idNineteen = idCounter++;
		idTwenty = idCounter++;
		idTwentyOne = idCounter++;
		idTwentyTwo = idCounter++;
		idTwentyThree = idCounter++;
		idTwentyFour = idCounter++;
		idTwentyFive = idCounter++;
		cardImagePaths = new String[]{"/cardbase.png", "/cardnumber.png", "/cardbasesmall.png", "/cardnumbersmall.png", "/cardiconmin.png"};
		// The order must match the ids: the entry at index n is the image for id n, so adding or
		// removing a path shifts every later id.
		imagePaths = new String[]{"/info.png", "/infobox.png", "/cardicon.png", "/armicon.png", "/marks.png", "/point.png", "/point_digital.png", "/point_digital1.png", "/word_title.png", "/word_body.png", "/word_system.png", "/number.png", "/arrow.png", "/cardshadow.png", "/word_xuanpai.png", "/cardbasesmall_1.png", "/back.png", "/name_black.png", "/name_yellow.png", "/cardbox.png", "/name_box.png", "/skill_back.png", "/jf.png", "/packbase.png", "/taskwin.png", "/lvup.png"};

	}
}
