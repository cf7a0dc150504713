/*
 * A list of labels paired with key codes, sized from text measurement and answered from touch
 * input. The constructor copies both arrays, finds the widest label and sets the content height.
 * handleInput, polled each frame, maps a press on codes[i] for i of 1 or more to choice i - 1 on
 * the current game.
 */
package com.game.player;

import com.calriLia.BaseDraw;
import com.calriLia.ScrollingText;
import com.calriLia.TouchInput;

public final class SelectMenu
{

	/******************************************************/
	byte                kind;

	private byte        rowHeight = (byte)(BaseDraw.lineHeight);
	private byte        rowGap = (byte)(BaseDraw.lineHeight);
	private boolean     visible = true;

	private boolean     focusable = true;
	private boolean     clickable = true;
	private boolean     pressed = false;
	private boolean     dirty = false;
	private boolean     active = true;
	private boolean     wrapText = false;
	private int         maxWidth= BaseDraw.screenWidth;
	private int         selectedIndex = -1;
	private byte        cursor = 0;
	private int         leftMargin = 0;
	private int         topMargin = 0;
	
	private String        title;
	private byte          firstLabelWidth;
	private byte          lineHeight;
	String[]              labels;
	int[]                 codes;

	private int           contentHeight;
	private byte          visibleRows;
	private int           scroll;
	private int      count;
	private int           maxLabelWidth;

	/*****************************************************/
	public SelectMenu(String title, String[] items, int[] actions)
	{
		this.title = title;
		// Both arrays must be non-null and items non-empty, since items[0] and both lengths are
		// read unguarded.
		if(items != null)
			this.firstLabelWidth = (byte)ScrollingText.measureText(items[0]);
		
		this.lineHeight = (byte)BaseDraw.lineHeight;
		
		labels = new String[items.length];
		System.arraycopy(items, 0, labels, 0, items.length);
		codes  = new int[actions.length];
		System.arraycopy(actions, 0, codes, 0, actions.length);
		
		for(int i = 0; i < labels.length; i ++)
		{
			if(ScrollingText.measureText(labels[i]) > maxLabelWidth)
				maxLabelWidth = (int)ScrollingText.measureText(labels[i]);
		}
		
		// visibleRows is still 0 here, so every row is visible: 5 items with lineHeight 20 give
		// contentHeight 100 and visibleRows 5.
		int visible = visibleRows;
		if(visible == 0)
			visible = items.length;
		
		if(visible < items.length)
			contentHeight = lineHeight* visible;
		else
			contentHeight = lineHeight* items.length;
		
		if(visibleRows == 0)
			visibleRows = (byte)visible;
	
		scroll = 0;
		// The byte cast wraps counts above 127.
		count = (byte)items.length;
 	}

	/*****************************************************/
	public final int getMaxLabelWidth()
	{
		return maxLabelWidth;
	}

	/*****************************************************/
	public final void setLeftMargin(int margin)
	{
		this.leftMargin = margin;
	}

	/*****************************************************/
	public final int getContentHeight()
	{
		return contentHeight;
	}

	/*****************************************************/
	public final void setTopMargin(int margin)
	{
		this.topMargin = margin;
	}

	/*****************************************************/
	public final boolean handleInput()
	{
		// A press on codes[0] this frame, or any pending event, returns false and no choice is
		// reported.
		if(TouchInput.isDownFrame(codes[0]) || TouchInput.hasEventPending())
			return false;
		
		for(int i = 1; i < codes.length; i ++)
		{
			if(TouchInput.isDownFrame(codes[i]))
			{
				// Only the first pressed code is reported: with three codes, a press on codes[2]
				// reports choice 1.
				gameMidlet.instance.getCurrentGame().onMenuChoice(this, i - 1);
				break;
			}
		}

		return true;
	}

	/*****************************************************/

}
