/*
 * The app's main activity: it builds the screen from a GameScreen view, a hidden sound-settings
 * panel and an ad view, and forwards lifecycle events to the game and to BaseMusicService. The
 * running activity is published in the static instance, through which other classes reach
 * getCurrentGame and getGameView. postMessage sends work through a MainHandler created in
 * onCreate, and showMessage draws a tutorial overlay on each call. Menu items, the exit dialog,
 * the sound seek bars and the vibrate check box feed into game screens and audio settings.
 */
package com.game.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calriLia.BaseDraw;
import com.calriLia.BaseMusicService;
import com.calriLia.SaveManager;
import com.calriLia.ScrollingText;
import com.calriLia.TouchInput;
import com.drasaNo.AchievementManager;
import com.drasaNo.MainHandler;
import com.drasaNo.RoleImageAdapter;
import com.lanroren.ad.poster.AppPosterManager;
import com.selrafen.AdView;
import com.selrafen.AdEventListener;
import com.solnovik.game.gameMidletDDZ;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class gameMidlet 
extends Activity
implements CompoundButton.OnCheckedChangeListener,
SeekBar.OnSeekBarChangeListener,AdEventListener
{
	
	/******************************************************/
	public static gameMidlet      instance;

	/******************************************************/
	public static ScrollingText   messageBox;
	private static MainHandler    handler = null;
	public static   boolean       pinged = false;
	public static   String        statsUrl = "http://stats.example/dds.php";
	private static  SpriteAnimation  tutorial;
	public   AdView adView;
	public RelativeLayout    rootLayout = null;
	private  RelativeLayout soundPanel = null;
	private  GameScreen     gameView = null;
	
	private  SeekBar        musicSeekBar = null;
	private  SeekBar        effectSeekBar = null;
	public   CheckBox       vibrateCheckBox = null;
	
	public  static  boolean[]  enabledFlags = new boolean[9];
	
	/******************************************************/
	public static void postMessage(int what, int arg1)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		// handler is null until onCreate first runs, so postMessage is usable only after that.
		gameMidlet.handler.sendMessage(msg);
	}

	/******************************************************/
	public static boolean showMessage(int messageId, boolean fillGround)
	{
		// Returns true only on the call in which a press dismisses the message, and false
		// otherwise.
		if(fillGround)
		{
			BaseDraw.tileMask(0,0, BaseDraw.screenWidth, BaseDraw.screenHeight);
		}
		
		if(tutorial != null)
		{
			try{
				tutorial.update(BaseDraw.screenWidth/2, BaseDraw.screenHeight/2, false);
				if(tutorial.finished)
				{
					int[] box = tutorial.getBox((byte)0, (byte)6);
					// The box is built once from messageId and reused until dismissed, so a
					// different messageId on later calls has no effect until then. It sits at the
					// screen centre plus the offsets in box.
					if(messageBox == null){
						messageBox = new ScrollingText();
						messageBox.setMultiLineText(gameMidlet.instance.getResources().getString( messageId), 
								BaseDraw.screenWidth/2 + box[0], BaseDraw.screenHeight/2 + box[1], box[2], box[3], 0xffffffff);
					}
					
					if(messageBox != null)
					{
						BaseDraw.setDrawColor(0xff000000);
						messageBox.draw();
						// A press anywhere on screen clears the box, resets input and restarts the
						// tutorial from action 0.
						if(TouchInput.isPressedIn(0, 0, BaseDraw.screenWidth, BaseDraw.screenHeight))
						{
							messageBox.clear();
							messageBox = null;
							TouchInput.reset();
							tutorial.setAction(0);
							return true;
						}
					}
				}
			}
			catch(Exception e)
			{
				Log.w("----Throwable----", e);
			}
		}
		
		return false;
	}

	public static GameScreen getGameView(){
		return gameMidlet.instance.gameView;
	}
	

	
	private void initAd(){
		
		adView = new AdView(this,Color.rgb(65,65,65),Color.rgb(1, 1, 1));
		AdView.setListener(this);
		
	}
	
	public final AdView getAdView(){
		if(null == adView)
			initAd();
		
		return adView;
	}

	/******************************************************/
	public  final void setSoundPanelVisible(boolean visible)
	{
		if(visible)
			soundPanel.setVisibility(View.VISIBLE);
		else
			soundPanel.setVisibility(View.GONE);
	}

	/******************************************************/
	public  final  void showExitDialog()
	{
		// Exit confirmation (dialog id 1) is offered only on the menu screen.
		if(this.gameView != null && this.gameView.screen == GameScreen.SCREEN_MENU)
			this.showDialog(1);
	}	

	
	public   final void startSolnovik(){
		
		Intent intent =   new Intent();
         
		intent.setClass(this, gameMidletDDZ.class );
		
		gameMidlet.instance.startActivity(intent);
		
	}

	public final GameScreen getCurrentGame(){
		// Same as returning gameView, which is null before onCreate and after onDestroy.
		if(gameView != null)
			return gameView;
		
		return null;
	}

    public final  void reportOnline() 
    {
    	if( pinged  )
    	   return;
    	
    	// pinged is set before the request, so even a failed request is not retried in this
    	// process.
    	pinged  = true;
    	TelephonyManager tm = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
    	
    	// The device id from TelephonyManager is appended as the im query parameter.
    	String url=statsUrl+"?im="+tm.getDeviceId();
    	
    	HttpGet get = new HttpGet(url);
    	try{
    	    HttpClient client = new DefaultHttpClient();
    	    HttpResponse response = client.execute(get);
    	    if(response.getStatusLine().getStatusCode() == 200){
    	    	Log.w("连接", "ok");
    	    }
    	    else{
    	    	Log.w("连接", "失败");
    	    }
    	}
    	catch(ClientProtocolException e){
    		Log.w("连接", e);
    	}
    	catch(IOException e){
    		Log.w("连接", e);
    	}
    	catch(Exception e){
    		Log.w("连接", e);
    	}	 
   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 2 is handled; other codes return without calling super.
		if(resultCode ==2)
		{
			
			GameScreen.roleId=data.getIntExtra("data", -1);
			// Ids above 15 are capped at 15, and a missing extra (-1) skips loading; other
			// negative ids are passed on unchanged.
			if(GameScreen.roleId > 15)
				GameScreen.roleId = 15;
			else if(GameScreen.roleId == -1)
			{
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			GameScreen.loadRoleImage(GameScreen.roleId);
			super.onActivityResult(requestCode, resultCode, data);
		}
			
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		//开关事件
		GameSurfaceView.vibrateEnabled = false;
		// The vibrate flag ends up equal to isChecked.
		if(isChecked == true)
			GameSurfaceView.vibrateEnabled = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		gameMidlet.instance = this;

		//获取屏幕相关参数
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		BaseDraw.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		BaseDraw.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// The offsets are taken before screenWidth is forced to 800: an 854x480 display gives
		// baseX 54 and baseY 0. screenHeight keeps the real height.
		BaseDraw.baseX = BaseDraw.screenWidth - 800;
		BaseDraw.baseY = BaseDraw.screenHeight - 480;
		BaseDraw.screenWidth = 800;
		
		if( gameMidlet.handler == null )
			gameMidlet.handler = new MainHandler(Looper.myLooper());
		// The handler outlives activity re-creation, so its activity reference is repointed each
		// time.
		gameMidlet.handler.activity = this;
		
		// rootLayout is created only together with gameView.
		if(this.gameView == null)
		{
			new AchievementManager();
			this.gameView = new GameScreen(this);

			rootLayout = new RelativeLayout(this);
			rootLayout.addView(this.gameView,0);
		}
		
		
		
		//声音设置
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View soundView = inflater.inflate(R.layout.sound, null);

		BaseMusicService.init(gameMidlet.instance);
		BaseMusicService.load(this, 0, R.raw.bk, -1);
		BaseMusicService.play(this, 0);
		
		if(musicSeekBar == null)
		{
			musicSeekBar = (SeekBar)soundView.findViewById(R.id.seekBar1);
			musicSeekBar.setProgress(BaseMusicService.volumes[0]);
			musicSeekBar.setOnSeekBarChangeListener(this);
			musicSeekBar.setMax(BaseMusicService.maxVolume);
		}
		
		if(effectSeekBar == null)
		{
			effectSeekBar = (SeekBar)soundView.findViewById(R.id.seekBar2);
			effectSeekBar.setProgress(BaseMusicService.volumes[1]);
			effectSeekBar.setOnSeekBarChangeListener(this);
			effectSeekBar.setMax(BaseMusicService.maxVolume);
		}
		
		if(vibrateCheckBox == null)
		{
			vibrateCheckBox = (CheckBox)soundView.findViewById(R.id.checkBox1);
			vibrateCheckBox.setChecked(GameSurfaceView.vibrateEnabled);
			vibrateCheckBox.setOnCheckedChangeListener(this);
		}
		
		// Built once but added to rootLayout on each onCreate; it stays hidden until
		// setSoundPanelVisible(true).
		if(soundPanel == null)
		{
			soundPanel = new RelativeLayout(this);
			soundPanel.setPadding(270, 125, 0, 50);
			soundPanel.addView(soundView);
			soundPanel.setVisibility(View.GONE);
		}
		rootLayout.addView(soundPanel);
		
		//引导
		tutorial = new SpriteAnimation();
		// A new tutorial animation is loaded on every onCreate, replacing the static one that
		// showMessage plays.
		tutorial.loadFromStream("/teaching.png", "/teaching.act");
		tutorial.setAction(0);
		
		// initAd builds a fresh ad view each time, so getAdView returns this one afterwards.
		initAd();
		rootLayout.addView(adView);
		
		this.setContentView(rootLayout);
		
		new AppPosterManager(this, true);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
        switch(id) 
        {
            case 1: 
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setTitle("斗斗杀");
            	builder.setMessage("是否退出游戏?").setCancelable(false).
                    setPositiveButton("确定", new ExitClickListener(this)).
                    setNegativeButton("取消", new CancelClickListener(this));
            	// showDialog shows the dialog returned here and keeps it for the next call.
            	return builder.create();
        }
		
		// Other ids have no dialog of their own: the super result is what is returned.
		return super.onCreateDialog(id);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.GamePause);
		menu.add(0, 2, 0, R.string.GameSet);
		menu.add(0, 3, 0, R.string.GameExit);
		
		return true;
	}

	@Override
	protected void onDestroy() 
	{	
		// Saves the first hero before anything is torn down.
		SaveManager.save(GameScreen.heroes[0]);

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), BaseMusicService.class);
		stopService(intent);
		   
		try{
			if(gameView != null)
			{
				gameView.refreshHero();
				gameView = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.w("onDestory()",e);
		}
		
		finish();		
		// System.exit ends the process here.
		System.exit(0);
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;
		switch(item.getItemId())
		{
		case 1:
			// Calls the activity's own onPause, which pauses the game and music only if the game
			// is not already paused.
			this.onPause();
			processed = true;
			break;
			
		case 2:
			if(gameView != null)
				gameView.setScreen(GameScreen.SCREEN_SETTINGS);
			processed = true;
			break;
		
		case 3:
			// Runs the same shutdown as onDestroy, which saves, stops music and exits the process.
			this.onDestroy();
			processed = true;
			break;
		}
		
		return processed;
	}

	@Override
	protected void onPause() 
	{	
		// The paused check keeps the game and music from being paused twice.
		if(gameView != null && gameView.screen != GameScreen.SCREEN_PAUSED)
		{
			gameView.pauseGame();
			BaseMusicService.pause(this);
		}
		super.onPause();
	}


	@Override
	protected void onResume() 
	{
		//清除图片资源
		RoleImageAdapter.recycleBitmaps();
		
		//恢复游戏
		if( gameView != null && gameView.screen == GameScreen.SCREEN_PAUSED)
		{
			gameView.resumeGame();
			BaseMusicService.resume(this);
		}
		
		//添加广告
		try{
			// The ad view is detached first because a view that still has a parent cannot be added
			// again; a failure to remove it is only logged.
			rootLayout.removeView(adView);
		}catch(Exception e){
			Log.w("ooooooadview", e);
		}
		
		rootLayout.addView(getAdView());
		super.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// seekBar1 sets channel 0, which onCreate loads with the background track; any other bar
		// sets channel 1.
		if(seekBar.getId() == R.id.seekBar1)
			BaseMusicService.setVolume(this, 0, progress);
		else
			BaseMusicService.setVolume(this, 1, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){};

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){};
	
}
