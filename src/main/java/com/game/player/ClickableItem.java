/*
 * A scrolling grid of item cells for one slot group that hands drawing and touches to a bound
 * GameScreen. bind must come first: it sets the screen and the ScrollPanel bounds from the cell
 * size given at construction. drawItem then asks the screen to paint each cell, and a press inside
 * the bounds reports the slot group, the current selection and the hit cell back to the screen.
 * select swaps in a new selection, group and item count. The drag and fling overrides are empty,
 * so scroll is the only movement this class adds.
 */
package com.game.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.calriLia.ScrollPanel;

public final class ClickableItem extends ScrollPanel
{

	/******************************************************************/
	private GameScreen         panel = null;
	private int                slotGroup = 0;
	private int                itemCount = 0;
	private int                group = 0;
	public  int                cellWidth = 0;
	public  int                cellHeight = 0;
	private int                selection = 0;
	private boolean            pressed = false;	
	
	/******************************************************************/
	public ClickableItem(
			Context context,
			int slotGroup, 
			int group,
			int itemCount,
			int cellWidth,
			int cellHeight) 
	{
		// The item count goes to ScrollPanel here and again through setItemCount in select, so the
		// panel's count follows itemCount.
		super(context,itemCount);
		this.slotGroup = slotGroup;
		this.itemCount = itemCount;
		// group is kept until select replaces it.
		this.group = group;
		
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		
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
	
		// Points exactly on an edge count as inside on both axes, since only strictly smaller or
		// larger values return.
		if(y < this.getOriginY() ||  y > this.getOriginY() + this.getTotalHeight())
			return;
		
		pressed = true;
		super.onPressed(x, y);
		// panel is used without a null check, so bind must run before the first press inside the
		// bounds; hitTest turns the press point into the cell index passed on.
		this.panel.onSlotTouch(this.slotGroup, this.selection, this.hitTest((int)x, (int)y), new Point((int)x, (int)y));
	}

	/******************************************************************/
	public final void scroll(int direction, int step)
	{
		// A positive direction scrolls by -step, and zero or negative scrolls by +step.
		if(direction > 0)
			this.scrollBy(-step);
		else
			this.scrollBy(step);
	}

	/******************************************************************/
	@Override
	public final void drawItem(int index, int left, int top, Canvas canvas) 
	{
		// Before bind, panel is null and no cell is drawn.
		if(this.panel != null)
			this.panel.drawIconCell(canvas, this.slotGroup, index, left, top, this.selection);
	}

	/******************************************************************/
	public final void bind(GameScreen panel, int x, int y, int width, int height)
	{
		this.panel = panel;
		// Cell size comes from the public cellWidth and cellHeight fields, so changes to them take
		// effect only if made before bind.
		this.setBounds(x, y, width, height, this.cellWidth, this.cellHeight);
	}
	
	/******************************************************************/
	public final boolean select(int selection, int itemCount, int group)
	{
		// This always returns true.
		this.selection = selection;  /*槽位索引*/
		this.itemCount = itemCount;
		this.group = group;
		this.setItemCount(itemCount);

		return true;
	}


	
	/******************************************************************/
	
	
}
