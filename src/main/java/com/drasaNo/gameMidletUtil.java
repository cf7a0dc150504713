package com.drasaNo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calriLia.BaseDraw;
import com.calriLia.DataTable;
import com.calriLia.ResourceLoader;
import com.game.player.R;
import com.game.player.gameMidlet;

import java.util.ArrayList;

/**
 * 英雄图鉴、成就、帮助界面。Intent 的 "type" 决定显示哪一个：0 英雄（结果码 2，"data" 为选中的英雄），
 * 1 成就，2 帮助。
 */
public class gameMidletUtil extends Activity implements AdapterView.OnItemClickListener
{
	private static final int	TYPE_GALLERY		= 0;
	private static final int	TYPE_RESULT			= 1;
	private static final int	TYPE_HELP			= 2;

	// A heading paragraph shorter than this shares its page with the next paragraph.
	private static final int	MIN_PAGE_CHARS		= 20;
	private static final int	TAB_HEIGHT			= 60;

	public static gameMidletUtil	instance;
	// 成就表。The class is first touched by AchievementManager's field initializer, in
	// gameMidlet.onCreate after gameMidlet.instance is set, which DataTable reads the asset through.
	public static DataTable			resourceHolder	= new DataTable( "/achievement" );
	// cUtilGallery sets it on each touch outside the middle strip; such a touch selects no hero.
	static boolean					skipNextClick;
	// The list's visible height below the first row, so TileScrollView stops drawing past it.
	static int						panelOffset;

	Bitmap							resultBackground;
	LinearLayout					contentLayout;

	private RoleImageAdapter		roleAdapter;
	private cUtilViewGroup			helpPages;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// Set before any view is built.
		gameMidletUtil.instance = this;

		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// An absent or unknown type shows the hero gallery.
		switch ( getIntent().getIntExtra( "type", TYPE_GALLERY ) )
		{
		case TYPE_RESULT:
			setContentView( createResultView() );
			break;

		case TYPE_HELP:
			setContentView( createHelpView() );
			break;

		default:
			setContentView( createGalleryView() );
			break;
		}
	}

	// 英雄图鉴：解锁的英雄排在前面，点中间的英雄即选为自己的英雄
	private View createGalleryView()
	{
		final boolean[] unlocked = gameMidlet.getGameView().heroUnlocked;
		final byte[] roles = new byte[unlocked.length];
		for ( int i = 0; i < roles.length; i++ )
		{
			// Position i holds role i; the adapter gets the ids and the unlocked flags side by
			// side.
			roles[i] = (byte) i;
		}
		roleAdapter = new RoleImageAdapter( this, roles, unlocked );

		final cUtilGallery gallery = new cUtilGallery( this );
		gallery.setAdapter( roleAdapter );
		gallery.setOnItemClickListener( this );
		gallery.setSpacing( 20 );
		return gallery;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// The gallery still reports a click for a touch outside the middle strip, so it is dropped
		// here.
		if ( skipNextClick ) return;

		// A locked hero leaves the screen open and only shows the hint.
		if ( roleAdapter.isUnlocked( position ) )
			finishWithResult( roleAdapter.getRoleId( position ) );
		else
			Toast.makeText( this, "战胜该英雄后即可解锁", Toast.LENGTH_SHORT ).show();
	}

	// 成就：上方为分类标签，下方为可滚动的成就列表
	private View createResultView()
	{
		// selectedIndex is static, so each opening starts again on 全部.
		ResultView.selectedIndex = 0;
		resultBackground = ResourceLoader.loadBitmap( this, "result/result.png" );
		// Rows are as wide as the background image, or the screen when the image fails to load.
		final int rowWidth = resultBackground != null ? resultBackground.getWidth() : BaseDraw.screenWidth;
		// The screen height less the tab strip.
		panelOffset = BaseDraw.screenHeight - TAB_HEIGHT;

		final TileScrollView list = new TileScrollView( this, this );
		contentLayout = new LinearLayout( this );
		contentLayout.setOrientation( LinearLayout.VERTICAL );
		// The text view only gives the list its height; TileScrollView sets it to the rows shown.
		contentLayout.addView( new TextView( this ) );
		list.addView( contentLayout );

		final LinearLayout root = new LinearLayout( this );
		root.setOrientation( LinearLayout.VERTICAL );
		root.setGravity( Gravity.CENTER_HORIZONTAL );
		root.addView( new ResultView( this, list ), new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, TAB_HEIGHT ) );
		// Height 0 with weight 1: the list takes all the height left under the TAB_HEIGHT strip.
		root.addView( list, new LinearLayout.LayoutParams( rowWidth, 0, 1f ) );
		return root;
	}

	// 帮助：每段说明一页，左右滑动翻页，下方小圆点标出当前页
	private View createHelpView()
	{
		helpPages = new cUtilViewGroup( this );
		final String[] pages = splitPages( getResources().getString( R.string.GameHelpInfo ) );
		for ( int i = 0; i < pages.length; i++ )
		{
			final TextView page = new TextView( this );
			page.setText( pages[i] );
			page.setTextSize( 22 );
			page.setTextColor( Color.WHITE );
			page.setPadding( 60, 40, 60, 40 );
			helpPages.addView( page );
		}

		final cPageControlView dots = new cPageControlView( this );
		dots.setPageCount( pages.length );
		// The first dot is lit before any swipe, when the first page shows.
		dots.updateIndicators( 0 );
		helpPages.setPageListener( dots );

		// GestureListener treats a touch in the 100x50 box at the bottom left as back.
		final TextView back = new TextView( this );
		back.setText( "返回" );
		back.setTextSize( 22 );
		back.setTextColor( Color.WHITE );
		back.setGravity( Gravity.CENTER );

		final RelativeLayout root = new RelativeLayout( this );
		root.addView( helpPages, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		lp.addRule( RelativeLayout.CENTER_HORIZONTAL );
		lp.bottomMargin = 16;
		root.addView( dots, lp );
		lp = new RelativeLayout.LayoutParams( 100, 50 );
		lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		root.addView( back, lp );
		return root;
	}

	/**
	 * One page a paragraph (paragraphs are parted by an empty line); a heading shorter than
	 * MIN_PAGE_CHARS goes on the page of the paragraph after it.
	 */
	private static String[] splitPages(final String text)
	{
		final ArrayList<String> pages = new ArrayList<String>();
		String page = "";
		// An empty text still gives one empty page, since the split returns a single empty
		// paragraph.
		final String[] paragraphs = text.split( "\n\n" );
		for ( int i = 0; i < paragraphs.length; i++ )
		{
			// Merged paragraphs keep their blank line between them.
			page = page.length() == 0 ? paragraphs[i] : page + "\n\n" + paragraphs[i];
			// Paragraphs of 5, 30 and 8 characters give two pages, of 37 and 8 characters; the
			// last paragraph always closes a page, however short.
			if ( page.length() >= MIN_PAGE_CHARS || i == paragraphs.length - 1 )
			{
				pages.add( page );
				page = "";
			}
		}
		return pages.toArray( new String[pages.size()] );
	}

	/** Goes back one help page; false where there is nothing to go back to here. */
	boolean handleBackKey()
	{
		// helpPages is null outside the help screen, so back leaves the gallery and achievements
		// at once.
		if ( helpPages != null && helpPages.currentPage > 0 )
		{
			helpPages.scrollToPage( helpPages.currentPage - 1 );
			return true;
		}
		return false;
	}

	/** Result code 2 with the hero id in "data"; -1 tells gameMidlet that nothing was picked. */
	void finishWithResult(final int id)
	{
		final Intent data = new Intent();
		data.putExtra( "data", id );
		// The code 2 and the extra "data" are what the hero gallery hands back.
		setResult( 2, data );
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// No result: gameMidlet would take a -1 in "data" as GameScreen.roleId.
			if ( !handleBackKey() ) finish();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
}
