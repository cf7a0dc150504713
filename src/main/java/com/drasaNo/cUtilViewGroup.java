/*
 * Horizontal pager: each child is laid out at the group's full size, side by side, and the group
 * scrolls its content by page. Touches go first to a GestureDetector using GestureListener, which
 * drags and flings; on finger-up without a fling the group snaps to the nearest page. scrollToPage
 * starts a Scroller animation that computeScroll advances frame by frame, and reports the new page
 * to the optional listener.
 */
package com.drasaNo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class cUtilViewGroup extends LinearLayout
{
// 构造方法⒈
	public cUtilViewGroup(final Context context)
	{
		super( context );
		initScroller( context );
	}

// 构造方法⒉
	public cUtilViewGroup(final Context context, final AttributeSet attrs)
	{
		super( context, attrs );
		initScroller( context );
	}

// 方法⒈ 初始化scorller
	private void initScroller(final Context context)
	{
		scroller = new Scroller( context );
		gestureDetector = new GestureDetector( new GestureListener( this, context ) );
	}

// 方法⒉ 页面转到指定的那一页
	public final void scrollToPage(final int whichPage)
	{
		// Clears focus from the old page's child when moving to a different page.
		if ( this.getFocusedChild() != null && whichPage != currentPage && this.getFocusedChild() == this.getChildAt( currentPage ) )
		{
			this.getFocusedChild().clearFocus();
		}
		// With width 480, scrollX 500 and page 2: newX is 960, delta is 460 and the animation
		// lasts 920 ms.
		final int newX = whichPage * this.getWidth();
		final int delta = newX - this.getScrollX();
		scroller.startScroll( this.getScrollX(), 0, delta, 0, Math.abs( delta ) * 2 /* ms */);
		this.invalidate();
		// currentPage and the listener update at once, before the animation ends.
		currentPage = whichPage;
		if ( pageListener != null )
		{
			pageListener.onItemSelected( currentPage );
		}
	}

// 方法⒊ 设置pageListener
	public final void setPageListener(final ItemSelectListener pageListener)
	{
		this.pageListener = pageListener;
	}

// 必须⒈ 滚动计算
	@Override
	public void computeScroll()
	{
		// While the animation runs, each frame scrolls to the Scroller's current x and posts
		// another redraw until it finishes.
		if ( scroller.computeScrollOffset() )
		{
			this.scrollTo( scroller.getCurrX(), 0 );
			this.postInvalidate();
		}
	}

// 必须⒉ 绘制
	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw( canvas );
	}

// 必须⒊ onLayout
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
	{
		for ( int i = 0; i < this.getChildCount(); i++ )
		{
			final View childView = this.getChildAt( i );
			childView.setVisibility( View.VISIBLE );
			// Every layout pass resizes each child to the group and places child i at i × width.
			final LayoutParams layoutParams = new LinearLayout.LayoutParams( this.getWidth(), this.getHeight() );
			childView.setLayoutParams( layoutParams );
			final int left = 0 + this.getWidth() * i;
			final int top = 0;
			final int right = this.getWidth() + this.getWidth() * i;
			final int bottom = this.getHeight();
			childView.layout( left, top, right, bottom );
		}
	}

// 必须⒋ 触屏事件
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		gestureDetector.onTouchEvent( event );

		switch ( event.getAction() )
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if ( !flinging )
			{
				// Rounds to the nearest page: width 480 and scrollX 250 give (250 + 240) / 480 =
				// 1.
				final int newPage = ( this.getScrollX() + this.getWidth() / 2 ) / this.getWidth();
				scrollToPage( newPage );
			}
			// Cleared on every finger-up so the next drag snaps again.
			flinging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		// Always consuming the event keeps the following move and up events coming to this view.
		return true;
	}

// 内部变量
	private Scroller			scroller;
	/**
	 * Package-private so GestureListener can read the page and set flinging.
	 */
	int							currentPage;
	boolean						flinging;

	private GestureDetector		gestureDetector;
	private ItemSelectListener	pageListener;

}
