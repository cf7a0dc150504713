/*
 * Loads a sprite sheet bitmap plus a big-endian binary description, parses it into image boxes,
 * frames built from placed boxes, and actions that list frame indices, then draws and steps one
 * frame per update call. A load method has to run before drawing, since drawSprite and update read
 * the parsed arrays. parseData reads through the shared readOffset cursor and puts it back to 0
 * afterwards. update draws the current frame and then advances it. At the end of an action it
 * either switches back to the default action, repeats the action, or holds the last frame and sets
 * finished. setAction resets the playback state.
 */
package com.game.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.calriLia.BaseDraw;
import com.calriLia.LogUtil;
import com.calriLia.ResourceLoader;

/**
 * 精灵图动画
 * @file SpriteAnimation.java
 */
public final class SpriteAnimation {
	/**
	 * Position inside actions[currentAction], not an index into frames.
	 */
	private int frameIndex;       // 当前帧索引
	private int loopStart;        // 循环起始帧
	/**
	 * Set to 1 by setAction so a non-looping action plays once; -1 restarts the action from frame
	 * 0 each time.
	 */
	private int loopsLeft;        // 剩余循环次数
	private int actionCount;      // 动画动作总数
	private int defaultAction;    // 默认动作
	private int frameCount;       // 总帧数
	/**
	 * Cursor shared by every readShort call; parseData relies on it starting at 0 for each new
	 * data array.
	 */
	private int readOffset;       // 字节读取偏移
	/**
	 * Holds the total box count during parsing, but drawFrame overwrites it with the box count of
	 * the frame being drawn.
	 */
	private int boxCount;         // 图块数量
	private boolean enabled;
    private byte[] data;          //动画数据的字节数组
    private int[] frameCounts;    //每个动作的帧数
    private FrameData[] frames;    //帧数据 
    /**
     * Each row is x, y, width, height of a source region in image.
     */
    private int[][] boxes;        // 图片中各图块的区域

    public int currentAction;    //精灵当前动作 
    /**
     * actions[a][i] is an index into frames, so an action can reuse frames in any order.
     */
    public int[][] actions;      //动画数据的所有帧的索引表 
    public boolean finished;      //动画是否结束 

    private Bitmap image;  //精灵图片  
    
	public SpriteAnimation(){
		this.enabled=true;
		this.data=null;
		this.boxes=null;
		this.frames=null;
		this.actions=null;
		this.currentAction=0;
		this.frameIndex=0;
		this.finished=false;
		this.loopsLeft=0;
		
	}
	
	//读取一个short
	private short readShort(byte[] buffer) {
		if (buffer == null) {//数据为空 
       	 System.out.println("\u6570\u636e\u9519\u8bef\uff0c\u4e3a\u7a7a");
        }
       short val =  (short)(((buffer[readOffset] & 0xff) << 8) |
                             ((buffer[readOffset + 1] & 0xff)));
        readOffset+=2;
		return val;
	}
	// 绘制单帧图像
	private void drawFrame(Bitmap image,int x,int y,int frameIndex) {
		int element;
		int imageIndex;
		int offsetX;
		int offsetY;
		int flipStyle;
		
		// Each row is stored as offset x, offset y, box index, flip style, which is a different
		// order from the one parseData reads them in.
		boxCount=frames[frameIndex].count;
		//开始绘制
		for (element=0; element < boxCount; element++) {			
			imageIndex=frames[frameIndex].rows[element][2];
			offsetX=frames[frameIndex].rows[element][0];
			offsetY=frames[frameIndex].rows[element][1];
			flipStyle=frames[frameIndex].rows[element][3];
	        // Copies the box region to the sprite position plus the row offset, passing the flip
	        // style through unchanged.
	        BaseDraw.drawBitmapTransformed(image,
        		boxes[imageIndex][0],
        		boxes[imageIndex][1],
	        	boxes[imageIndex][2],
	        	boxes[imageIndex][3],
	        	x+offsetX,
	        	y+offsetY, 
	        	flipStyle);
		}
		        
	}
	
	/*解析数据包 

	 * 默认读取顺序为 图块包（boxCount）  
	 * 帧包（frameCount）	
	 * 动作包(actionCount) */
	private void parseData() { 
		int block;
		int index;
		int packIndex;
		
		if (data == null) {//数据为空 
	        System.out.println("\u6570\u636e\u4e3a\u7a7a");
	    }
		
		/*读取图块数*/

		boxCount=readShort(data);
		boxes=new int[boxCount][];
		/*读取图块区域 */

		for (index=0; index < boxCount;index++) {
			boxes[index]=new int[4];
			boxes[index][0]=readShort(data);//方框 x
			boxes[index][1]=readShort(data); //y
			boxes[index][2]=readShort(data); //w
			boxes[index][3]=readShort(data); //h
		}
		
		/* 读取帧包的帧总数*/

		frameCount=readShort(data);
		frames=new FrameData[frameCount];
		
		/*读取帧包的帧*/

		for (index=0; index < frameCount; index++) {
			frames[index]=new FrameData(this);
			//每帧的图块数量
			frames[index].count = readShort(data);
			// These four shorts are what getBox later returns for the frame.
			for (packIndex=0; packIndex < 4; packIndex++) {
				frames[index].box[packIndex] = readShort(data);
			}
			for (packIndex=0 ; packIndex < 4 ; packIndex++) {
				frames[index].ints[packIndex] = readShort(data);
			}
			frames[index].rows = new int[frames[index].count][];
			for (block=0; block < frames[index].rows.length; block++) {
				frames[index].rows[block] = new int[4];
			
				// The stream order per row is box, x, y, flip, which is stored into slots 2, 0, 1,
				// 3.
				frames[index].rows[block][2] = readShort(data);//box
				frames[index].rows[block][0] = readShort(data);//x
				frames[index].rows[block][1] = readShort(data);//y
				frames[index].rows[block][3] = readShort(data);//flipStyle
			}
		}
		/* 读取动作包的动作包数*/

		actionCount=readShort(data);
		/* 读取动作包的动作和帧数*/

		frameCounts = new int[actionCount];
		actions = new int[actionCount][];
	    for (index=0; index < actionCount; index++) {
	    	// The length is read first and sizes the array, so a count of 0 gives an empty action.
	    	actions[index] = new int[readShort(data)];
	        frameCounts[index] = actions[index].length;
	        for(packIndex=0 ; packIndex<actions[index].length ; packIndex++){
	        	actions[index][packIndex] = readShort(data);
	        }
	    }
	    /* set read offset to zero */
		readOffset = 0;
	    
	}	
	/*设置当前动作并重置帧索引*/	
	public final void setAction(int currentAction) 
	{
		// Also replaces defaultAction, so a looping update returns to this action rather than to
		// an earlier default.
		this.defaultAction = this.currentAction = currentAction;
		finished=false;
		loopsLeft = 1;
		frameIndex = 0;
	}
	/*精灵动画渲染*/
	public final void drawSprite(int x,int y,int currentAction,int frameIndex){
			
		// Only the action is range-checked; frameIndex is used as given.
		if (currentAction >= actions.length) {
			LogUtil.logError("cAnimation", 308, "drawSprite" + actions.length);
			return;
		} 
		/*获取当前精灵当前动作，当前帧*/
		
		int frame= 0;
		if (currentAction >= actions.length) {
	        LogUtil.logError("cAnimation", 222, "getActionOffset__\u6570\u7ec4\u8d8a\u754c");
	        
	    }
		else
		{
			// Maps the position within the action to the frames entry to draw.
			frame=actions[currentAction][frameIndex];
		}
		/*画帧*/
		drawFrame(image, x, y, frame);
	}
	/*
	 * 精灵动画渲染更新 
	 * x,y为精灵坐标
	 * loop 为 true 时播放完回到默认动作
	 */
	public final void update(int x,int y,boolean loop) {
		if(this.enabled){
			drawSprite(x,y,this.currentAction,this.frameIndex);
			// Drawing happens before the increment. E.g. with 3 frames, no loop and loopsLeft 1,
			// frames 0, 1 and 2 are drawn. After 2, frameIndex reaches 3, loopsLeft drops to 0,
			// the index is held at 2 and finished is set. Later calls keep redrawing frame 2.
			frameIndex++; 
			if (frameIndex >= actions[currentAction].length) {
				if(loop) {
					// setAction clears finished, sets loopsLeft to 1 and frameIndex to 0, and the
					// next line then moves the index to loopStart.
					setAction(defaultAction );
					frameIndex=loopStart ;
				}
				else {
					if(loopsLeft==-1) {
						frameIndex=0;
					}
					else {
						loopsLeft--;
						// Repeats only while loops remain after the decrement.
						if(loopsLeft>0) {
							frameIndex=0;
						}
						else {
							frameIndex=actions[currentAction].length-1;
							finished=true;
							loopsLeft=0;
						}						
					}
				}
			}
		}
	}
	/* 加载新精灵包 */
	public final void loadWithContext(Context context,String id,String spritePack) {
		// Resource names get a "sprite" prefix; a null id leaves no image to draw.
		image = (id == null ? null : ResourceLoader.loadBitmap(context, "sprite" + id));
		data = ResourceLoader.loadBytes(context,"sprite" + spritePack);
		parseData();
		// Each load puts the loop start back at the first frame.
		this.loopStart=0;   //在此默认它为0
	}

    public final void loadFromPath(String imagePath,String dataPath) { 
        image = ResourceLoader.imageBitmap(imagePath);
        data = ResourceLoader.loadSpriteBytes(dataPath); 
        parseData(); 
        loopStart=0;
    }
    
	/* 加载ResourceLoad资源 */
	public final void loadFromStream(String spriteImg,String spriteData){
		image=ResourceLoader.spriteBitmap(spriteImg);
		data=ResourceLoader.loadSpriteBytes(spriteData);
		parseData();
		this.loopStart=0;   //在此默认它为0
		}


    	
	public final void setEnabled( boolean value ){
		this.enabled = value;
	}
	public final boolean isEnabled(){
		return this.enabled;
	}
	//获取指定动作、帧的框数据
	public final int[] getBox(byte action, byte frame){
		int[] box=null;
		try{
			// Returns the frame's own box array, not a copy, so changes by the caller alter the
			// frame. A bad action or frame gives zeros.
			box = frames[actions[action][frame]].box;
		}
		catch(Exception e){
			// Any exception gives the zero box, including a NullPointerException after release has
			// cleared frames.
			box=new int[] {0,0,0,0};
		}
		return box;
	}
	/*设置默认动作帧*/
	public final void setDefaultAction(int defaultAction){
		// Changes only where a looping update returns to; the current action keeps playing.
		this.defaultAction = defaultAction;
	}
	/*是否处于最后一帧*/
	public final boolean isLastFrame(){
		// True on the final position too; e.g. with 3 frames, frameIndex 2 gives true.
		return (frameIndex+1>=actions[currentAction].length);
	}
	/*释放精灵内存*/
	public final void release(){
		// image and actions are left as they are; a load method has to run again before drawing.
		data = null;
		boxes=null;
		frames=null;
	}
	/*设置循环起始的帧*/
	public final void setLoopStart(int frameIndex){
		// Only the looping branch of update uses this.
		loopStart=frameIndex;
	}



}
