/*
 * Runs on the given looper's thread and turns message codes posted from elsewhere into UI actions:
 * back-key handling and finishing, tearing down the gameMidletDDZ activity, and showing or hiding
 * sound panels. Unlisted codes are ignored.
 */
package com.drasaNo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.game.player.gameMidlet;
import com.solnovik.game.gameMidletDDZ;

// 处理从线程发出的外部事件
public final class MainHandler extends Handler
{
	public Activity	activity	= null;

	public MainHandler(final Looper looper)
	{
		super( looper );
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		switch ( msg.what )
		{
		case 0:
			// Finishes with arg1 as the result only when the back key was not consumed.
			if ( !gameMidletUtil.instance.handleBackKey() ) gameMidletUtil.instance.finishWithResult( msg.arg1 );
			break;

		case 1:
			gameMidletUtil.instance.finishWithResult( -1 );
			break;

		case 3:
			final gameMidletDDZ gameDDZ = gameMidletDDZ.instance;
			try
			{
				// A failure to remove the ad view is logged and the teardown carries on.
				gameDDZ.rootLayout.removeView( gameMidlet.instance.adView );
			}
			catch ( final Exception e1 )
			{
				Log.w( "ooooooadview.gameUtil", e1 );
			}
			gameDDZ.gameView = null;
			gameDDZ.finish();
			gameMidletDDZ.instance = null;
			break;

		// Codes 8 and 9 cast activity to gameMidlet, so it must be set first; codes 10 and 11 use
		// gameMidletDDZ.instance.
		case 8:
			( (gameMidlet) activity ).setSoundPanelVisible( true );
			break;

		case 9:
			( (gameMidlet) activity ).setSoundPanelVisible( false );
			break;

		case 10:
			gameMidletDDZ.instance.setSoundPanelVisible( true );
			break;

		case 11:
			gameMidletDDZ.instance.setSoundPanelVisible( false );
			break;
		}
	}
}
