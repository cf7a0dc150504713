/*
 * Holds one wrapped line of a TextPanel, keeping both the String and a char array copy of it.
 */
package com.game.player;

final class TextLine {
	
	/***********************************************************/
	private TextPanel             owner;
	private String                text;
	private char[]                chars;
	
	/***********************************************************/
	public TextLine(TextPanel owner, String text)
	{
		this.owner = owner;
		this.text = text;
		chars = this.text.toCharArray();
	}

	/***********************************************************/
	
	
}
