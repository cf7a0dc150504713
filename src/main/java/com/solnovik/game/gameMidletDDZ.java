/*
 * Runs a card-table screen that stacks a SolnovikCanvas game view, a hidden sound-settings panel
 * and a shared ad view in one RelativeLayout. On creation it switches the music to the table track
 * and wires two seek bars and a vibrate check box to BaseMusicService volumes and
 * GameSurfaceView.vibrateEnabled. On destruction it unhooks those controls and loads the bk track
 * again. Pause and resume are passed on to both the game view and the music service, and the
 * static instance lets other code call vibrate or setSoundPanelVisible.
 */
package com.solnovik.game;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calriLia.BaseDraw;
import com.calriLia.BaseMusicService;
import com.calriLia.TouchInput;
import com.game.player.GameScreen;
import com.game.player.GameSurfaceView;
import com.game.player.R;
import com.game.player.gameMidlet;

public class gameMidletDDZ extends Activity implements android.widget.CompoundButton.OnCheckedChangeListener, android.widget.SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Set at the start of onCreate and cleared in onDestroy only while it still refers to this
	 * activity, so the teardown of an older table does not wipe a newer one.
	 */
	public static gameMidletDDZ instance;
    private SeekBar musicSeekBar = null;
    private SeekBar effectSeekBar = null;
    private CheckBox vibrateCheckBox = null;
	private RelativeLayout soundPanel;
    private Vibrator vibrator;
	public RelativeLayout rootLayout;
	public SolnovikCanvas gameView;
	
	/**
	 * Vibrates for 500 ms; vibrator is assigned in onCreate, so calls must come after it.
	 */
	public final void vibrate()
    {
        // The vibrate setting is kept in GameSurfaceView.vibrateEnabled, so the device only vibrates
        // while that flag is on.
        if (GameSurfaceView.vibrateEnabled) {
            Log.w("----log----", "setVibrator");
        	vibrator.vibrate(500L);
        }
    }
	
	 public final void setSoundPanelVisible(boolean visible)
	    {
	        // GONE hides the panel without it taking layout space; onCreate creates the panel in
	        // this state.
	        if (visible)
	        {
	        	soundPanel.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	soundPanel.setVisibility(View.GONE);
	        }
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean ischeck)
    {
		// The flag follows the box's new state, and gameMidlet's own check box is then set to
		// match so both screens show the same setting.
		GameSurfaceView.vibrateEnabled = false;
        if (ischeck) {
        	GameSurfaceView.vibrateEnabled = true;
        }
        gameMidlet.instance.vibrateCheckBox.setChecked(GameSurfaceView.vibrateEnabled);
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		gameMidletDDZ.instance = this;
		
		// Window features must be requested before setContentView, which is called at the end of
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置主窗口状态栏全屏显示
		BaseDraw.screenWidth = getWindowManager().getDefaultDisplay().getWidth(); //get android device screen width
		BaseDraw.screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //get android device screen height
		// screenWidth ends as 800 whatever the display reports, while screenHeight keeps the
		// measured value.
		BaseDraw.screenWidth = 800;

		gameView = new SolnovikCanvas(this, GameScreen.heroes);
		rootLayout = new RelativeLayout(this);
		// Added at index 0, so the game view is the bottom layer and the sound panel and ad view
		// added later draw above it.
		rootLayout.addView(gameView, 0);
		
        LayoutInflater layoutinflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View soundView = layoutinflater.inflate(R.layout.sound, null);
        
        try
        {
        	// The music gameMidlet was playing is released before the table track is loaded on
        	// channel 0 and started.
        	BaseMusicService.release(gameMidlet.instance);
        	BaseMusicService.load(this, 0, R.raw.table, -1);
        	BaseMusicService.play(this, 0);

            if (musicSeekBar == null)
            {
            	musicSeekBar = (SeekBar)soundView.findViewById(R.id.seekBar1);
            	
            	// Channel 0 holds music and channel 1 holds effects, the same mapping
            	// onProgressChanged uses.
            	musicSeekBar.setProgress(BaseMusicService.volumes[0]);
            	musicSeekBar.setOnSeekBarChangeListener(this);
            	musicSeekBar.setMax(BaseMusicService.maxVolume);
            }

            if (effectSeekBar == null)
            {
            	effectSeekBar = (SeekBar)soundView.findViewById(R.id.seekBar2);
            	effectSeekBar.setProgress(BaseMusicService.volumes[1]);
            	effectSeekBar.setOnSeekBarChangeListener(this);
            	effectSeekBar.setMax(BaseMusicService.maxVolume);
            }

            if (vibrateCheckBox == null)
            {
            	vibrateCheckBox = (CheckBox)soundView.findViewById(R.id.checkBox1);
            	vibrateCheckBox.setChecked(GameSurfaceView.vibrateEnabled);
            	vibrateCheckBox.setOnCheckedChangeListener(this);
            }

            if (soundPanel == null)
            {
            	soundPanel = new RelativeLayout(this);
            	soundPanel.setPadding(205, 125, 0, 50);
            	soundPanel.addView(soundView);
            	soundPanel.setVisibility(View.GONE);
            }
            // Added after the game view, so the panel covers it when shown.
            rootLayout.addView(soundPanel);
        }
        catch (Exception throwable)
        {
            Log.w("----Throwable----", throwable);
        }
        
		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		
		// The ad view is detached from its layout first (gameMidlet's, or that of a table made
		// before this one), because a View can have only one parent.
		View adView = gameMidlet.instance.getAdView();
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		// Added last, so the ad view is the top layer.
		rootLayout.addView(adView);
		
		setContentView(rootLayout);
	}
	@Override
	protected void onDestroy() {
		try 
		{
			if (gameView != null) 
			{
				gameView = null;
			}
			
			// The listeners are cleared before the references are dropped, so the seek bars stop
			// calling back into this activity.
			musicSeekBar.setOnSeekBarChangeListener(null);
			musicSeekBar = null;
            effectSeekBar.setOnSeekBarChangeListener(null);
            effectSeekBar = null;
            vibrateCheckBox = null;
            
        	BaseMusicService.release(gameMidlet.instance);
        	// This hands music back by loading the hub's track for the screen being returned to.
        	BaseMusicService.load(this, 0, R.raw.bk, -1);
        	BaseMusicService.play(this, 0);
        }catch (Exception e) 
		{
			e.printStackTrace();
		}
		TouchInput.reset();
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (gameView != null) 
		{
			// The game view is paused before the music, and TouchInput is reset as the screen
			// loses focus.
			gameView.pause();
		}
        BaseMusicService.pause(this);
        TouchInput.reset();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (gameView != null) 
		{
			// Mirrors onPause: the game view resumes first, then the music.
			gameView.resume();
		}        	
        BaseMusicService.resume(this);
		super.onResume();
	}
	
	@Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // fromUser is not checked, so programmatic setProgress calls also change the volume;
        // seekBar1 drives channel 0 and any other bar drives channel 1.
        if (seekbar.getId() == R.id.seekBar1)
        {
            BaseMusicService.setVolume(this, 0, progress);
        } else
        {
        	BaseMusicService.setVolume(this, 1, progress);
        }
    }

	/**
	 * Only progress changes are handled; the start and end of a drag need no action.
	 */
	@Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

	@Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
