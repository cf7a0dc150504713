/*
 * Draws text clipped to a box, either as one line that is centred when it fits or scrolls leftward
 * as a marquee when it does not, or as wrapped lines that pause and then scroll up one line at a
 * time. setSingleLineText or setMultiLineText sets the bounds, lines and mode first. draw is then
 * called once per frame and moves the scroll state on by a fixed step each time. After clear, draw
 * only clips and restores the canvas.
 */
package com.calriLia;

import com.game.player.GameScreen;

public final class ScrollingText
{
// 公共变量
	public int		delay;
	public String	text		= "";
	public int		selected	= -1;

// 得到文本宽
	public static float measureText(final String inText)
	{
		// Sums the width of each character from BaseDraw.paint; widths 10, 12 and 8 give 30.
		final float widths[] = new float[ inText.length() ];
		BaseDraw.paint.getTextWidths( inText, widths );
		float ret = 0;
		for ( int i = 0; i < widths.length; i++ )
			ret += widths[i];
		return ret;
	}

	/**
	 * Resets the phase to 0 (pause), the timer to 10 frames and the scroll and first line, so each
	 * new text starts from the top.
	 */
	private void setBounds(final int x1, final int y1, final int w, final int h)
	{
		x = x1;
		y = y1;
		width = w;
		height = h;
		phase = 0;
		frameTimer = 10;
		scrollX = 0;
		firstLine = 0;
		lastLine = -1;
	}

	private void advancePhase()
	{
		switch ( phase )
		{
		case 1:
			// With lineHeight 20, a scrollX of 21 becomes 1.
			scrollX %= BaseDraw.lineHeight;
			++firstLine;
			if ( firstLine > maxOffset )
				firstLine = visibleLines * -1;
			frameTimer = 10;
		}

		++phase;
		phase %= 2;
	}

	public final void draw()
	{
		BaseDraw.canvas.save();
		BaseDraw.clipArea( x, y, width, height );
		if ( lines == null )
			BaseDraw.canvas.restore();
		else
		{
			switch ( mode )
			{
			case 0: // 单行文字
				if ( wrapped == false )
					// 短文字单行居中绘制
					BaseDraw.drawText( lines[0], x, y + ( ( height - BaseDraw.lineHeight ) >> 1 ) );
				else
				{
					// 滚动文字
					BaseDraw.drawText( lines[0], scrollX, y + ( ( height - BaseDraw.lineHeight ) >> 1 ) );
					if ( x + width - scrollX > maxOffset ) // 当滚动依稀能看见时绘制
						BaseDraw.drawText( lines[0], scrollX + x + width, y + ( ( height - BaseDraw.lineHeight ) >> 1 ) );
					// The marquee moves 2 px per frame. Once the first copy has fully passed the
					// left edge, it restarts 10 px beyond the right edge.
					scrollX -= 2;
					if ( scrollX < x - measureText( lines[0] ) )
						scrollX = x + width + 10;
				}
				break;
			case 1: // 多行文字自动滚动
				for ( int i = 0; i < lines.length; i++ )
				{
					if ( i >= firstLine )
					{
						// Draws at most visibleLines + 1 lines; the extra one is the line sliding
						// in at the bottom while scrolling.
						if ( i - firstLine > visibleLines )
							break;
						// In mode 1 scrollX is a vertical pixel offset, not a horizontal one.
						BaseDraw.drawText( lines[i], x, y + BaseDraw.lineHeight * ( i - firstLine ) - scrollX );
					}
				}
				// Text that fits in the box stays still.
				if ( lines.length > visibleLines )
				{
					// 滚动文字
					switch ( phase )
					{
					case 0: // show
						--frameTimer;
						// The timer counts down from 10, so each pause lasts 11 frames.
						if ( frameTimer < 0 ) advancePhase();
						break;

					case 1: // scroll
						scrollX += 2;
						// Scrolls 2 px per frame until one full line height has passed.
						if ( scrollX >= BaseDraw.lineHeight ) advancePhase();
						break;
					}
				}
			}
			BaseDraw.canvas.restore();
		}
	}

	public final void setSingleLineText(final String inText, final int area_x, final int area_y, final int area_w, final int area_h)
	{
		setBounds( area_x, area_y, area_w, area_h );
		lines = null;
		text = null;
		// The text field keeps a trimmed copy, but wrapping and measuring use the untrimmed
		// inText.
		text = inText.trim();
		lines = GameScreen.wrapText( inText, 65535, '\n' );
		wrapped = true;

		if ( measureText( inText ) <= area_w )
		{
			// Centres the text: with area_x 0, area_w 200 and text width 120, x becomes 40.
			x = ( ( area_w - (int) measureText( inText ) ) >> 1 ) + area_x;
			wrapped = false;
			mode = 0;
		}
		else
		{
			maxOffset = (int) ( measureText( inText ) + area_w - 0 );
			// Falls back to the text width alone when the sum comes out negative.
			if ( maxOffset < 0 ) maxOffset = (int) measureText( inText );
			visibleLines = 1;
			scrollX = area_x + 10;
			mode = 0;
		}
	}

	public final void setMultiLineText(final String inText, final int area_x, final int area_y, final int area_w, final int area_h, final int pad)
	{
		setBounds( area_x, area_y, area_w, area_h );
		lines = null;
		text = inText.trim();
		lines = GameScreen.wrapText( inText, area_w - BaseDraw.charWidth, '\n' );
		wrapped = true;

		// firstLine wraps once it exceeds pad plus the line count; with pad 0 and 5 lines it wraps
		// when it reaches 6.
		maxOffset = pad + lines.length;
		// Reserves half a line: area_h 100 with lineHeight 20 gives (100 - 10) / 20 = 4 lines, and
		// never fewer than 1.
		visibleLines = ( area_h - BaseDraw.lineHeight / 2 ) / BaseDraw.lineHeight;
		if ( visibleLines <= 0 ) visibleLines = 1;
		mode = 1;
	}

	public final void clear()
	{
		if ( lines != null )
			for ( int i = 0; i < lines.length; i++ )
				lines[i] = null;
		lines = null;
	}

// 内部变量
	private int		mode;
	private int		x;
	private int		y;
	private int		width;
	private int		height;
	private int		maxOffset;
	private int		visibleLines;
	private int		frameTimer;
	private int		phase;

	private int		lastLine;
	private String[] lines		= null;
	private int		firstLine	= 0;
	/**
	 * Shared by both modes: a horizontal x position in mode 0 and a vertical offset in mode 1.
	 */
	private int		scrollX		= 0;
	/**
	 * In mode 0 true means the text is wider than the box and scrolls; multi-line text always sets
	 * it true.
	 */
	private boolean	wrapped		= false;
}
