/*
 * Turns gestures detected for a cUtilViewGroup into paging. A fast horizontal fling moves one
 * page, a drag scrolls the group directly, and a touch in the bottom-left corner posts message 0
 * through gameMidlet. Setting the group's flinging flag makes its ACTION_UP handler skip snapping
 * after a fling.
 */
package com.drasaNo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.calriLia.BaseDraw;
import com.calriLia.TouchInput;
import com.game.player.gameMidlet;

final class GestureListener implements GestureDetector.OnGestureListener
{
	private cUtilViewGroup viewGroup_;
	private final Context context_;

	GestureListener(final cUtilViewGroup viewGroup, final Context context)
	{
		viewGroup_ = viewGroup;
		context_ = context;
	}

	@Override
	public final boolean onDown(final MotionEvent e)
	{
		TouchInput.touchDown( e.getX(), e.getY() );
		// The corner is a 100 × 50 region at the bottom-left of the screen; TouchInput is reset
		// right after the test.
		if ( TouchInput.isDownIn( 0f, BaseDraw.screenHeight - 50, 100f, 50f ) )
			gameMidlet.postMessage( 0, -1 );
		TouchInput.reset();
		return false;
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		final int minVelocity = ViewConfiguration.get( this.context_ ).getScaledMinimumFlingVelocity();

		if ( Math.abs( velocityX ) > minVelocity )
		{
			// A positive velocity goes to the previous page and a negative one to the next, kept
			// within the first and last pages.
			if ( velocityX > 0 && viewGroup_.currentPage > 0 )
			{
				viewGroup_.flinging = true;
				viewGroup_.scrollToPage( viewGroup_.currentPage - 1 );
			}
			else if ( velocityX < 0 && viewGroup_.currentPage < viewGroup_.getChildCount() - 1 )
			{
				viewGroup_.flinging = true;
				viewGroup_.scrollToPage( viewGroup_.currentPage + 1 );
			}
		}

		return true;
	}

	@Override
	public final void onLongPress(final MotionEvent e)
	{}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
	{
		// A positive distanceX scrolls right, which is allowed only before the last page; a
		// negative one scrolls left, only while scrollX is above 0.
		if ( distanceX > 0 && viewGroup_.currentPage < viewGroup_.getChildCount() - 1 || distanceX < 0 && viewGroup_.getScrollX() > 0 )
		{
			viewGroup_.scrollBy( (int) distanceX, 0 );
		}
		return true;
	}

	@Override
	public final void onShowPress(final MotionEvent e)
	{}

	@Override
	public final boolean onSingleTapUp(final MotionEvent e)
	{
		return false;
	}
}
