/*
 * Draws a scrolling list of result rows on its own canvas, taking the row count and first row
 * index from the panel chosen in ResultView.selectedIndex. When the count changes, it resizes the
 * first child TextView so the scroll range covers every row. It then draws only the rows near the
 * scroll position, through BaseDraw.drawResultPanel. Nothing is drawn until
 * midletUtil.resultBackground is set, and its width and height give each row's size.
 */
package com.drasaNo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calriLia.BaseDraw;

final class TileScrollView extends ScrollView
{

	private gameMidletUtil midletUtil = null;

	private int rowCount = 0;
	/**
	 * Holds the count used on the previous draw, so the child's height is reset only on a panel
	 * switch and not on every frame.
	 */
	private int prevRowCount = 0;
	private int rowOffset = 0;
	private Paint paint = null;
	
	TileScrollView(gameMidletUtil midletUtilThis, Context context)
	{
		super(context);
		midletUtil = midletUtilThis;		
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
	    if (midletUtil.resultBackground != null)
		{
			if (paint == null)
			{
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextSize(18);
			}
			
			prevRowCount = rowCount;

			// row count and first row index of the selected panel
			switch (ResultView.selectedIndex)
			{
				case 0 :
					rowCount = 50;
					rowOffset = 0;
					break;
				
				case 1 :
					rowCount = 10;
					rowOffset = 0;
					break;
				case 2 :
					rowCount = 10;
					rowOffset = 10;
					break;
				case 3 :
					rowCount = 10;
					rowOffset = 20;
					break;
				case 4 :
					rowCount = 20;
					rowOffset = 30;
					break;
				// Any other index keeps the count and offset from the previous draw.
				default :
					break;
			}
			
			if (prevRowCount != rowCount)
			{
				((TextView) midletUtil.contentLayout.getChildAt(0)).setHeight(midletUtil.resultBackground.getHeight() * rowCount);
			}

			
			for (int row = 0; row < rowCount; row++)
			{
				// Skips rows lying more than a row above the view and stops past the visible band:
				// with height 60 and scrollY 300, rows 0 to 3 (tops 0 to 180, below 240) are
				// skipped.
				if ((midletUtil.resultBackground.getHeight() * row) < (getScrollY() - midletUtil.resultBackground.getHeight()))
				{
					continue;
				}
				
				if ((midletUtil.resultBackground.getHeight() * row) > (getScrollY() + midletUtil.resultBackground.getHeight() + gameMidletUtil.panelOffset))	break;
				
				// The last argument is the absolute row index, so on panel 4 the local rows 0 to
				// 19 are drawn as rows 30 to 49.
				BaseDraw.drawResultPanel(0, midletUtil.resultBackground.getHeight() * row, midletUtil.resultBackground.getWidth(), midletUtil.resultBackground.getHeight(), (rowOffset + row), canvas);

			}
			
			super.onDraw(canvas);
		}
	}

}
