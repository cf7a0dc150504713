/*
 * A popup panel showing a title, an icon and word-wrapped text inside a nine-patch frame, with an
 * optional slide-in. The constructor wraps the text, clamps the given rectangle and records its
 * top-left as origin, the resting place. slideTo moves the panel to a start point and prepares
 * per-frame steps; update, called once per frame, walks it back and snaps it onto origin, and
 * isFinished reports when that has happened. draw paints it at its current bounds.
 */
package com.game.player;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.calriLia.BaseDraw;
import com.calriLia.LogUtil;
import com.calriLia.ResourceLoader;

public final class InfoPanel 
{
	/******************************************************************/	
	public    int           anchorY;
	public    int           mode = 0;
	public    Rect          bounds;
	
	private   Bitmap        icon = null;
	private   String        title = null;
	private   String[]      lines = null;		//内容文本
	private   int[]         origin;             //原始位置
	private   int           selected;
	private   int[]         slideParams;        //移动信息: 起始位置x,y, 附加参数, 每帧位移x,y.
	private   int           slideFrames;
	private   int           frame;
	
	private   int           displayTime;
	private	  boolean 		moving;
	private   boolean       visible;

	/******************************************************************/	
	public InfoPanel(String title, String info, Rect rect)
	{
		// Either argument null logs an error and leaves title, lines, bounds and origin unset.
		if(title == null || info == null)
		{
			LogUtil.logError("Info", 25, "信息界面创建时为空");
			return;
		}
		this.title = title.trim();
		// rect.right is passed as the wrap width.
		this.lines = GameScreen.wrapText(info.trim(), rect.right, '\n');
		this.icon = ResourceLoader.imageBitmap(null);

		if(bounds == null)
			bounds = new Rect();
		if(origin == null)
			origin = new int[2];
		
		// Negative left and right become 0; top is capped at BaseDraw.screenWidth and bottom at
		// BaseDraw.screenHeight.
		origin[0] = rect.left < 0 ? 0 : rect.left;
		bounds.right = rect.right < 0 ? 0 : rect.right;
		origin[1] = rect.top > BaseDraw.screenWidth ? BaseDraw.screenWidth : rect.top;
		bounds.bottom = rect.bottom > BaseDraw.screenHeight ? BaseDraw.screenHeight : rect.bottom;
		bounds.left = origin[0];
		bounds.top = origin[1];
		
		this.selected = -1;
		this.moving = false;
		this.visible = true;
	
	}

	/******************************************************************/	
	public final void reset()
	{
		this.selected = -1;
		this.displayTime = 120;
	}

	/******************************************************************/	
	public final void slideTo(int screenX)
	{
		if(slideParams == null)
			slideParams = new int[5];
		
		slideParams[0] = screenX;
		slideParams[1] = 0;
		int distance = (int)GameScreen.distance(bounds.left, bounds.top, screenX);
		slideParams[2] = (distance - 300 ) * 2 /100;
		// The steps run from (screenX, 0) back toward the pre-call bounds: with bounds.left 100
		// and a distance of 300, slideTo(400) gives (100 - 400) * 30 / 300 = -30 per frame and 11
		// frames. A distance of 0 throws on these divisions.
		slideParams[3] = (bounds.left  - screenX) * 30 / distance;
		slideParams[4] = (bounds.top - 0) * 30 / distance;
		
		bounds.left = screenX;
		bounds.top = 0;
		
		this.moving = true;
		// One frame per 30-unit step of the distance, and the last frame puts the panel on origin;
		// update clamps at origin, so the panel stops there instead of overshooting.
		this.slideFrames = distance / 30 + 1;
		this.frame = 0;
	}

	/******************************************************************/	
	public final boolean isFinished()
	{
		return !moving;
	}

	/******************************************************************/	
	public final void draw()
	{
		if(!visible)
			return;

		if(title == null)
			BaseDraw.drawText("好像有错误了", BaseDraw.screenWidth>>1, BaseDraw.screenHeight>>1);
		
		BaseDraw.drawNinePatch(GameScreen.rectFrames[1], bounds.left - 15, bounds.top,  bounds.right + 30, bounds.bottom, 0x80fefefd);
		BaseDraw.drawNinePatch(GameScreen.rectFrames[1], bounds.left - 15, bounds.top,  bounds.right + 30, bounds.bottom, 0x80fefefd);
		
		//绘制图标
		if(icon != null)
			BaseDraw.drawBitmap(this.icon, bounds.left,  bounds.top);
		
		BaseDraw.setDrawColor(0xff000000);
		for(int i = 0; i < lines.length; i ++)
		{
			BaseDraw.drawText(lines[i], bounds.left, bounds.top+ BaseDraw.lineHeight* 2 +  i* BaseDraw.lineHeight);
		}
		
	}

	/******************************************************************/	
	public final void update()
	{
		if(moving)
		{
			// Frame 0 places the panel exactly at the slide start, since the step is multiplied by
			// the frame number before it is incremented.
			bounds.left = slideParams[0] + slideParams[3] * frame;
			bounds.top = slideParams[1] + slideParams[4] * frame;
			frame ++;
			if(frame >= slideFrames)
			{
				frame = 0;
				moving = false;
				bounds.left = origin[0];
				bounds.top = origin[1];
			}
			
			// The sign of each step picks which side of origin is the limit: a positive step caps
			// the value at origin, a zero or negative step floors it there.
			if(slideParams[3] > 0)
			{
				if(bounds.left > origin[0])
					bounds.left = origin[0];
			}
			else
			{
				if(bounds.left < origin[0])
					bounds.left = origin[0];
			}
			
			if(slideParams[4] > 0)
			{
				if(bounds.top > origin[1])
					bounds.top = origin[1];
			}
			else
			{
				if(bounds.top < origin[1])
					bounds.top = origin[1];
			}
			
		}

	}
}
