/*
 * A Gallery whose fling override never calls the Gallery version, so flings produce no momentum
 * scroll. Each touch-down also records whether it landed outside a central band 300 px wide. The
 * result is stored in gameMidletUtil.skipNextClick.
 */
package com.drasaNo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.calriLia.BaseDraw;

public class cUtilGallery extends Gallery
{
	public cUtilGallery(final Context context)
	{
		super( context );
	}

	public cUtilGallery(final Context context, final AttributeSet attrs)
	{
		super( context, attrs );

		this.setFocusableInTouchMode( true );// 可以调用onkeydown
		this.setLongClickable( true );
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		// Returns true only for a horizontal move of more than 120 px at more than 150 px/s, in
		// either direction.
		if ( e1.getX() - e2.getX() > 120 && Math.abs( velocityX ) > 150 ) return true;
		if ( e2.getX() - e1.getX() > 120 && Math.abs( velocityX ) > 150 ) return true;
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			if ( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				gameMidletUtil.skipNextClick = true;
				// With screenWidth 800 the band runs between 250 and 550 px, exclusive. A
				// touch-down inside it clears skipNextClick and one outside sets it; every event
				// still goes on to Gallery.
				if ( event.getX() > ( BaseDraw.screenWidth - 300 ) >> 1 )
					if ( event.getX() < ( ( BaseDraw.screenWidth - 300 ) >> 1 ) + 300 ) gameMidletUtil.skipNextClick = false;
			}

			return super.onTouchEvent( event );
		}
		else
			return super.onTouchEvent( event );
	}
}
