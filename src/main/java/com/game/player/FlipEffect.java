/*
 * Draws two image effects with Android's Camera and BaseDraw: a one-shot rotation of a bitmap
 * about the Y axis, and a 15-frame move of a bitmap from one rectangle toward another while it
 * fades. start fills the keyframe rectangles and sets running; advance is then called once per
 * frame, drawing one keyframe and reporting when the run ends. release frees any scratch bitmap
 * and the keyframes.
 */
package com.game.player;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calriLia.BaseDraw;

public final class FlipEffect
{
	/***********************************************************************/
	private int           tick = 0;
	private Bitmap        buffer = null;
	private Canvas        canvas = null;
	private Camera        camera = null;

	/***********************************************************************/
	private boolean       running = false;
	private int           step = 0;
	private int           stepCount = 0;
	private int           alpha= 0;
	private int           shift;
	private RectF[]       keyRects = null;
	
	/***********************************************************************/
	public FlipEffect()
	{
		this.tick = 0;
	}

	/***********************************************************************/
	public final void release()
	{
		if(this.buffer != null)
		{
			this.buffer.recycle();
		}
		this.buffer = null;
		this.canvas = null;
		this.camera = null;
		
		if(this.keyRects != null)
		{
			for(int i = 0; i < keyRects.length; i ++)
				this.keyRects[i] = null;
			this.keyRects = null;
		}
	}

	/***********************************************************************/
	public final void drawFlipped(Bitmap image, int toX, int toY, int xAngle)
	{
		// All three helpers are rebuilt on each call, because the end of this method recycles the
		// buffer and clears them; the buffer is twice the image width and 20 pixels taller.
		if(buffer == null)
			buffer = Bitmap.createBitmap(image.getWidth()*2, image.getHeight()+20, Bitmap.Config.ARGB_8888); //建立绘制用的BUFFER
		
		if(this.canvas == null)
		{
			canvas = new Canvas(buffer);
		}
		if(this.camera == null)
		{
			camera = new Camera();
		}
		buffer.eraseColor(0);
		canvas.setBitmap(buffer);
		Matrix matrix = canvas.getMatrix();
		camera.save();
		camera.rotateY(xAngle);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting left by half the width before the rotation and back after it makes the turn
		// pivot on the image's vertical centre line instead of its left edge.
		matrix.preTranslate(-image.getWidth()/2, 0);
		matrix.postTranslate(image.getWidth()/2, 0);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(image, 0, 0, BaseDraw.paint);
		
		BaseDraw.drawBitmap(buffer, toX, toY);
		
		//销毁
		buffer.recycle();
		buffer = null;
		canvas = null;
		camera = null;
	}

	/***********************************************************************/
	public final void start(Rect origin, Rect target)
	{
		this.running = true;
		this.step = 0;
		this.stepCount = 15;
		this.shift = -17;
		this.alpha = 255;

		// Keyframe height scales with the width ratio: endHeight = target.right * origin.bottom /
		// origin.right. For example, origin 200x100 and target width 100 give 50. origin.right of
		// 0 divides by zero.
		int startHeight = origin.bottom - 0;
		int endHeight = (target.right - 0) * startHeight / (origin.right - 0);
		
		keyRects = new RectF[stepCount];
		for(int i = 0; i < stepCount; i ++)
		{
			keyRects[i] = new RectF();
			// Keyframe i lies i/15 of the way, so the last one (i = 14) stops short of target:
			// origin.left 0 and target.left 150 give 150*14/15 = 140. The bottom heads toward
			// endHeight, not target.bottom.
			keyRects[i].left = origin.left + (target.left- origin.left) * i / stepCount;
			keyRects[i].top = origin.top + (target.top - origin.top) * i / stepCount;
			keyRects[i].right = origin.right + (target.right- origin.right) * i / stepCount;
			keyRects[i].bottom = origin.bottom + (endHeight - startHeight) * i / stepCount;
			
		}
	}

	/***********************************************************************/
	public final boolean advance(Bitmap image)
	{
		// Returns false when idle and after each drawn frame with frames left, and true after the
		// last one.
		if(!this.running)
			return false;
		
		// A null image or missing keyframes returns true without drawing or moving on, while
		// running stays set.
		if(image == null)
			return true;
		
		if(keyRects == null)
			return true;
		
		try{
	    	// Alpha falls by 17 per step: 255 at step 0 and 255 - 17*14 = 17 at the last. An
	    	// exception is printed and the step still counts.
	    	BaseDraw.drawBitmapRectAlpha(image, new  Rect(0,0,image.getWidth(), image.getHeight()), keyRects[step], alpha + shift * step);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
		step ++;
		if(step >= stepCount)
		{
			this.running = false;
			this.keyRects = null;
			return true;
		}
		
		return false;
	}
}
