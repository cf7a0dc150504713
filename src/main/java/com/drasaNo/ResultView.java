/*
 * Draws five equal tabs, each showing its unlocked count over its group size, plus a reward total
 * in a fixed strip on the right. A press on a tab makes it the selection, then scrolls the given
 * list to its top and redraws it. selectedIndex is static, so every instance and the list share
 * one selection.
 */
package com.drasaNo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 成就分类标签：全部和四组成就，每个标签显示该组已完成的数目，右边是已完成成就的奖励合计。
 * 点击标签切换下方列表显示的那一组。
 */
public final class ResultView extends View
{
	// 0 全部, 1 ids 0-9, 2 10-19, 3 20-29, 4 30-49 (AchievementManager.countUnlocked's groups)
	static int							selectedIndex;

	private static final String[]		TAB_NAMES	= { "全部", "一", "二", "三", "四" };
	/**
	 * Paired by index with TAB_NAMES: label i shows countUnlocked(i) over TAB_SIZES[i], so both
	 * arrays must stay the same length.
	 */
	private static final int[]			TAB_SIZES	= { 50, 10, 10, 10, 20 };
	// The total reward is written right of the tabs, in this many pixels.
	private static final int			REWARD_WIDTH	= 200;

	private final View					list;
	private final Paint					paint;

	ResultView(final Context context, final View list)
	{
		super( context );
		this.list = list;
		paint = new Paint();
		paint.setAntiAlias( true );
		paint.setTextSize( 20 );
	}

	private int tabWidth()
	{
		// The tabs split what the reward strip leaves. On a 1200-pixel view each tab is (1200 -
		// 200) / 5 = 200 pixels, and integer division drops any remainder.
		return ( getWidth() - REWARD_WIDTH ) / TAB_NAMES.length;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		final AchievementManager achievements = AchievementManager.getInstance();
		final int w = tabWidth();
		final int h = getHeight();
		// ascent is negative, so the baseline lands midway. For h 60, ascent -19 and descent 5, it
		// is (60 + 14) / 2 = 37.
		final int textY = ( h - (int) ( paint.ascent() + paint.descent() ) ) / 2;

		for ( int i = 0; i < TAB_NAMES.length; i++ )
		{
			paint.setStyle( Paint.Style.FILL );
			paint.setColor( i == selectedIndex ? 0xffc08a30 : 0xff4a3520 );
			// Gaps of 2 pixels at the sides and 4 at top and bottom keep neighbouring tabs apart.
			canvas.drawRect( i * w + 2, 4, ( i + 1 ) * w - 2, h - 4, paint );

			final String label = TAB_NAMES[i] + " " + achievements.countUnlocked( i ) + "/" + TAB_SIZES[i];
			paint.setColor( 0xffffffff );
			canvas.drawText( label, i * w + ( w - paint.measureText( label ) ) / 2, textY, paint );
		}

		final String reward = "奖励合计：" + achievements.getTotalReward();
		paint.setColor( 0xffffcc00 );
		canvas.drawText( reward, TAB_NAMES.length * w + ( REWARD_WIDTH - paint.measureText( reward ) ) / 2, textY, paint );
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			// Only x decides the tab. A press in the reward strip gives 5 or more, which the check
			// below ignores.
			final int tab = (int) event.getX() / tabWidth();
			if ( tab < TAB_NAMES.length && tab != selectedIndex )
			{
				selectedIndex = tab;
				invalidate();
				// TileScrollView reads selectedIndex when it draws; the new group starts at its top.
				list.scrollTo( 0, 0 );
				list.invalidate();
			}
		}
		// Returning true for every action keeps the gesture's later events coming to this view.
		return true;
	}
}
