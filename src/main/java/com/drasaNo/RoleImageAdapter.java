/*
 * Supplies gallery pages of role portraits, with unlocked roles ordered first and locked ones
 * drawn with a lock icon composited on top. The constructor reorders the role ids and loads one
 * bitmap per role into a static array shared by all instances. getView then builds an ImageView
 * for each position, while mode 1 yields a help-text page instead. getCount and getItemHeight read
 * the static array, so they need an adapter constructed after the last recycleBitmaps.
 */
package com.drasaNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.player.R;
import com.game.player.GameScreen;

public final class RoleImageAdapter extends BaseAdapter
{
	private Context			context;
	private int				mode;
	private boolean[]		unlocked;
	private int[]			roleIds;
	private static Bitmap[]	bitmaps;

	public RoleImageAdapter(final Context context, final byte[] roles, final boolean[] heroUnlocked)
	{
		this.context = context;
		this.mode = 0;
		unlocked = null;
		// Both arrays are indexed up to heroUnlocked.length, so roles needs at least that many
		// entries.
		unlocked = new boolean[heroUnlocked.length];

		roleIds = null;
		roleIds = new int[roles.length];

		int next = 0;

		// 已解锁的角色排在前面
		for ( int j = 0; j < heroUnlocked.length; j++ )
		{
			if ( heroUnlocked[j] == false ) continue;
			roleIds[next] = roles[j];
			unlocked[next] = heroUnlocked[j];
			next++;
		}

		for ( int j = 0; j < heroUnlocked.length; j++ )
		{
			if ( heroUnlocked[j] == true ) continue;
			roleIds[next] = roles[j];
			unlocked[next] = heroUnlocked[j];
			next++;
		}

		// The array is created only when none exists, so later adapters overwrite its entries and
		// its length stays the first adapter's role count.
		if ( bitmaps == null )
			bitmaps = new Bitmap[roleIds.length];

		for ( int i = 0; i < roleIds.length; i++ )
		{
			bitmaps[i] = com.calriLia.ResourceLoader.loadBitmap( context, "role/role" + roleIds[i] + ".png" );
		}
	}

	public static final int getItemHeight()
	{
		// Uses the first portrait's height for every item.
		return bitmaps[0].getHeight();
	}

	public static final void recycleBitmaps()
	{
		if ( bitmaps == null ) return;
		for ( int i = 0; i < bitmaps.length; i++ )
		{
			bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		bitmaps = null;
	}

	public final boolean isUnlocked(final int index)
	{
		return unlocked[index];
	}

	public final int getRoleId(final int index)
	{
		return roleIds[index];
	}

	@Override
	public final int getCount()
	{
		switch ( mode )
		{
		case 0:
			// Modes 0 and 2 count the shared bitmaps array, not this adapter's roleIds.
			return bitmaps.length;

		case 1:
			return 5;

		case 2:
			return bitmaps.length;

		default:
			return 0;
		}
	}

	@Override
	public final Object getItem(final int position)
	{
		return position;
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View ret = null;
		if ( convertView != null )
			ret = convertView;
		else
			switch ( mode )
			{
			case 0:
			case 2:
				if ( bitmaps != null )
				{
					final Rect src[] = new Rect[2];
					src[0] = new Rect( 0, 0, bitmaps[position].getWidth(), bitmaps[position].getHeight() );
					android.util.Log.w( "----log----", "position=" + position + "," + bitmaps[position] );
					// Because >> binds more loosely than -, the first two values are half the size
					// differences; a portrait width of 200 and an icon width of 40 give 80.
					src[1] = new Rect( bitmaps[position].getWidth() - GameScreen.lockIcon.getWidth() >> 1, bitmaps[position].getHeight() - GameScreen.lockIcon.getHeight() >> 1, GameScreen.lockIcon.getWidth(), GameScreen.lockIcon.getHeight() );

					final Rect dst[] = new Rect[] { new Rect( 0, 0, bitmaps[position].getWidth(), bitmaps[position].getHeight() ), new Rect( 0, 0, GameScreen.lockIcon.getWidth(), GameScreen.lockIcon.getHeight() ) };

					final ImageView iv = new ImageView( this.context );
					if ( unlocked[position] )
						iv.setImageBitmap( bitmaps[position] );
					else
						iv.setImageBitmap( com.calriLia.BaseDraw.composeBitmap( new Bitmap[] { bitmaps[position], GameScreen.lockIcon }, dst, src, src[0] ) );

					// Each item is 400 px wide and the full screen height, with the image centred
					// and unscaled.
					iv.setLayoutParams( new Gallery.LayoutParams( 400, com.calriLia.BaseDraw.screenHeight ) );
					iv.setScaleType( android.widget.ImageView.ScaleType.CENTER );
					ret = iv;
				}
				break;

			case 1:
				// In mode 1 only position 0 gets a view; every other position returns null.
				switch ( position )
				{
				case 0:
					final TextView helpText = new TextView( context );
					helpText.setText( R.string.GameHelpInfo );
					ret = helpText;
					break;
				}
			}
		return ret;
	}
}
