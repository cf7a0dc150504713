package com.drasaNo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.player.R;

public class cPageControlView extends LinearLayout implements ItemSelectListener
{

	public cPageControlView(final Context context)
	{
		super( context );
		context_ = context;
	}

	public cPageControlView(final Context context, final AttributeSet attrs)
	{
		super( context, attrs );
		context_ = context;
	}

	public final void setPageCount(final int count)
	{
		pageCount = count;
	}

	@Override
	public final void onItemSelected(final int id)
	{
		updateIndicators( id );// 更新页面上的小标签
	}

	/**
	 * All dots are rebuilt on each call; the dot at index selected is drawn focused. A selected
	 * outside 0..pageCount-1 leaves every dot unfocused.
	 */
	public final void updateIndicators(final int selected)
	{
		removeAllViews();
		for ( int i = 0; i < pageCount; i++ )
		{
			final ImageView imageView = new ImageView( context_ );
			if ( selected == i )
				imageView.setImageResource( R.drawable.page_focused );
			else
				imageView.setImageResource( R.drawable.page );
			addView( imageView );
		}
	}

	private int			pageCount;
	private Context		context_;
}
