/*
 * Holds a titled, wrapped block of text as TextLine rows, along with its placement and sizes.
 */
package com.game.player;

import com.calriLia.BaseDraw;

public final class TextPanel
{

	/******************************************************************************/
	private   int                 posX;  /*面板位置可更改*/
	private   int                 posY;
	private   int                 viewHeight;
	private   int                 panelHeight;
	private   int                 scrollOffset;
	private   int                 bottomY;
	private   int                 bgColor = 0x6900ac;
	private   int                 spacing = 2;
	private   int                 padding = 8;
	private   boolean             wrap = true;
	private   int                 maxWidth = BaseDraw.screenWidth;
	
	private   TextLine[]          glyphRows;
	private   String              title;
	private   String[]            lines;
	private   int                 lastIndex = -1;

	/******************************************************************************/
	public TextPanel()
	{
		// Leaves lines and glyphRows null.
		super();
	}
	
	/******************************************************************************/
	public TextPanel(String title, String content, int X, int Y)
	{
		this.title = title;

		// Field initialisers run before this body, so padding is already 8. With screenWidth 800
		// and charWidth 20: panelWidth is 764 and the wrap width is 764 - 38*2 = 688.
		int panelWidth = BaseDraw.screenWidth - BaseDraw.charWidth - this.padding*2;
		lines  = GameScreen.wrapText( content, panelWidth - panelWidth/BaseDraw.charWidth* 2 , '\n');
		glyphRows = new TextLine[lines.length];
		
		for (int i = 0; i < glyphRows.length; i++)
			glyphRows[i] = new TextLine(this, lines[i]);
	
		this.posX = X;
		this.posY = Y;

		this.viewHeight = BaseDraw.screenHeight;
		// With lineHeight 20: 2*20 + 16 = 56, so bottomY is screenHeight - 56.
		this.panelHeight = spacing* BaseDraw.lineHeight + padding*2;
		this.scrollOffset = 0;
		this.bottomY = BaseDraw.screenHeight - this.panelHeight;
	}
}
