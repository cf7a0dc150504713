package com.game.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.calriLia.ScrollPanel;

/**
 * A ScrollPanel grid whose drawing and touches are handed to the bound GameScreen.
 */
public final class ClickableItem extends ScrollPanel
{

	/******************************************************************/
	private GameScreen         panel = null;
	private int                itemHeight2 = 0;
	private int                itemIndex = 0;
	private int                group = 0;
	public  int                offsetX = 0;
	public  int                offsetY = 0;
	private int                selection = 0;
	private boolean            pressed = false;	
	
	/******************************************************************/
	public ClickableItem(
			Context context,
			int itemHeight, 
			int colCount,
			int itemIndex,
			int offsetX,
			int offsetY) 
	{
		super(context,itemIndex);
		this.itemHeight2 = itemHeight;
		this.itemIndex = itemIndex;
		// colCount is kept as group until select replaces it.
		this.group = colCount;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
	}

	/******************************************************************/
	@Override
	public final void onDragMove(float dx, float dy) 
	{
	}

	/******************************************************************/
	public final int getGroup()
	{
		return this.group;
	}

	/******************************************************************/
	@Override
	public final void onFling(float vx, float vy) 
	{	
	}

	/******************************************************************/
	@Override
	public final void onPressed(float x, float y) 
	{
		//处理点击范围
		if(x < this.getOriginX() ||  x > this.getOriginX() + this.getTotalWidth())
			return;
	
		if(y < this.getOriginY() ||  y > this.getOriginY() + this.getTotalHeight())
			return;
		
		// Touches outside the origin plus the total size are ignored, with the edges counting as
		// inside.
		pressed = true;
		super.onPressed(x, y);
		// bind must have set panel before the first touch. Only drawItem checks it for null.
		this.panel.onSlotTouch(this.itemHeight2, this.selection, this.hitTest((int)x, (int)y), new Point((int)x, (int)y));
	}

	/******************************************************************/
	public final void scroll(int Y, int step)
	{
		// A positive Y scrolls by -step, and zero or negative scrolls by +step.
		if(Y > 0)
			this.scrollBy(-step);
		else
			this.scrollBy(step);
	}

	/******************************************************************/
	@Override
	public final void drawItem(int index, int left, int top, Canvas canvas) 
	{
		if(this.panel != null)
			this.panel.drawIconCell(canvas, this.itemHeight2, index, left, top, this.selection);
	}

	/******************************************************************/
	public final void bind(GameScreen panel, int width, int height, int screenX, int screenY)
	{
		this.panel = panel;
		this.setBounds(width, height, screenX, screenY, this.offsetX, this.offsetY);
	}
	
	/******************************************************************/
	public final boolean select(int selection, int itemCount, int group)
	{
		// itemIndex is replaced with the item count. This always returns true.
		this.selection = selection;  /*槽位索引*/
		this.itemIndex = itemCount;
		this.group = group;
		this.setItemCount(itemCount);

		return true;
	}


	
	/******************************************************************/
	
	
}
