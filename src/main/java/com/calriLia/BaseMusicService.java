/*
 * Plays one background track through a MediaPlayer and one sound effect through a SoundPool inside
 * a started service. The static helpers pack an action string, a type (0 background, 1 effect) and
 * extras into an Intent and start the service, and onStart reads them back to load, play, pause,
 * resume, stop, release or change volume. init must run first, since PLAY and SOUND_ACTION read
 * the static volumes and maxVolume it fills. loadedIds and playNums are two-slot arrays indexed by
 * the type that carry the load record and loop count from one call to the next.
 */
package com.calriLia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;

import com.game.player.gameMidlet;

public class BaseMusicService extends Service {
	private static AudioManager audioManager = null;
	/**
	 * Top step of STREAM_MUSIC, read by init; every gain here is a stored volume divided by it.
	 */
	public static int maxVolume;
	/**
	 * Seeded by init only while null, both slots from the current STREAM_MUSIC step, so a later
	 * init keeps values set by SOUND_ACTION.
	 */
	public static int[] volumes;// 背景音乐，音效音乐
	
	
	private MediaPlayer mediaPlayer = null;// 背景音乐播放器

	private SoundPool soundPool = null;// 音效音乐播放器

	/**
	 * Static, but it comes from the per-instance pool; each effect LOAD replaces it with the id
	 * returned by the new pool.
	 */
	private static int soundId = 0;// 音效音乐ID
	/**
	 * The stream the last PLAY of the effect started; stop and setVolume take it, not soundId.
	 */
	private int streamId = 0;
	/**
	 * Zero-filled in onCreate and set to -1 by releaseSound or a failed create, so a LOAD whose id
	 * isn't -1 then builds a new player.
	 */
	private int[] loadedIds = null;// 背景音乐，音效音乐已加载的音效名称
	/**
	 * Loop count from the last LOAD: -1 loops background music, and for effects it is passed to
	 * SoundPool.play, where -1 repeats until stopped and 0 plays once.
	 */
	private int[] playNums = null;// 循环播放次数
    
	private static Context context;
	
	/**
	 * Halts playback but keeps the player and pool and leaves loadedIds unchanged, so a LOAD of
	 * the same id takes the same-id branch.
	 */
	private void stopSound(int musicType) {
		switch (musicType) {
		case 0:
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			break;
		case 1:
			if (soundPool != null) {
				soundPool.stop(streamId);
			}
			break;
		}
	}

	/**
	 * Caches the context and audio manager and reads the stream range; it has to run before any
	 * PLAY or SOUND_ACTION reaches the service.
	 */
	public static void init(Context cxt) {
		context = cxt;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (BaseMusicService.volumes == null) {
			BaseMusicService.volumes = new int[2];
			BaseMusicService.volumes[0] = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			BaseMusicService.volumes[1] = BaseMusicService.volumes[0];
		}
	}

	/**
	 * 
	 * @param cxt
	 *            资源管理对象
	 * @param musicType
	 *            类型（0 背景音乐，1 音效）
	 */
	public static void play(Context cxt, int musicType) {
		// A null context falls back to the application context of gameMidlet.instance, as the
		// other helpers do.
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("action", "com.drasaNo.music.PLAY_ACTION");
			gameMidlet.instance.getApplicationContext().startService(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("action", "com.drasaNo.music.PLAY_ACTION");
			cxt.startService(intent);
		}
	}

	public static void setVolume(Context cxt,int musicType, int volume) {
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("action", "com.drasaNo.music.SOUND_ACTION");
			intent.putExtra("vol", volume);
			gameMidlet.instance.getApplicationContext().startService(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("action", "com.drasaNo.music.SOUND_ACTION");
			intent.putExtra("vol", volume);
			cxt.startService(intent);
		}
	}
	
	/**
	 * name is a resource id passed to MediaPlayer.create or SoundPool.load, and playNum -1 loops;
	 * with a null context it starts the service from gameMidlet.instance itself rather than from
	 * its application context.
	 */
	public static void load(Context cxt,int musicType,int name,int playNum) {
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("name", name);
			intent.putExtra("playNum", playNum);
			intent.putExtra("action", "com.drasaNo.music.LOAD_ACTION");
			gameMidlet.instance.startService(intent);
		}else{		
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", musicType);
			intent.putExtra("name", name);
			intent.putExtra("playNum", playNum);
			intent.putExtra("action", "com.drasaNo.music.LOAD_ACTION");
			cxt.startService(intent);
		}
	}

	/**
	 * Frees the player or pool for the type and writes -1 into its slot, and does nothing when
	 * that player is already null; for effects the whole pool is released, not just the one sound.
	 */
	private void releaseSound(int musicType) {
		switch (musicType) {
		case 0:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				loadedIds[0] = -1;
			}
			break;
		case 1:// 停止UI音效
			if (soundPool != null) {
				soundPool.stop(streamId);
				soundPool.unload(soundId);
				soundPool.release();
				soundPool = null;
				loadedIds[1] = -1;
			}
			break;
		}
	}

	/**
	 * pause, resume and release always send type 0, so they act on background music only.
	 */
	public static void pause(Context cxt) {
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.PAUSE_ACTION");
			gameMidlet.instance.getApplicationContext().startService(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.PAUSE_ACTION");
			cxt.startService(intent);
		}
	}

	public static void resume(Context cxt) {
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.REMUSE_ACTION");
			gameMidlet.instance.getApplicationContext().startService(intent);
		}else{	
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.REMUSE_ACTION");
			cxt.startService(intent);
		}
	}

	public static void release(Context cxt) {
		if(cxt == null){
			Intent intent = new Intent();
			intent.setClass(gameMidlet.instance.getApplicationContext(),
					BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.RELEASE_ACTION");
			gameMidlet.instance.getApplicationContext().startService(intent);
		}else{		
			Intent intent = new Intent();
			intent.setClass(cxt, BaseMusicService.class);
			intent.putExtra("type", 0);
			intent.putExtra("action", "com.drasaNo.music.RELEASE_ACTION");
			cxt.startService(intent);
		}
	}

	/**
	 * Returns null because the service is only started through the helpers and is never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Allocates the per-type arrays once per service instance; both start at zero.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (loadedIds == null) {
			loadedIds = new int[2];
		}
		if (playNums == null) {
			playNums = new int[2];
		}
	}

	/**
	 * Frees both types when the service ends, so no player outlives it.
	 */
	@Override
	public void onDestroy() {
		releaseSound(0);
		releaseSound(1);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A sticky service restarted after its process died gets a null intent: nothing to apply.
		if (intent == null)
			return;
		String action = intent.getStringExtra("action");
		// LOAD and SOUND_ACTION index the two-slot arrays with this value, so there a type other
		// than 0 or 1 throws.
		int musicType = intent.getIntExtra("type", 0);

		if (action.equals("com.drasaNo.music.LOAD_ACTION")) {
			int name = intent.getIntExtra("name", 0);
			int playNum = intent.getIntExtra("playNum", 0);
			playNums[musicType] = playNum;
			// When the same id is already recorded, the player is kept and only its looping flag
			// is refreshed; effects ignore the count here and use it at the next PLAY through
			// playNums.
			if (loadedIds[musicType] == name) {
				if (playNums[musicType] == -1) {
					switch (musicType) {
					case 0:
						mediaPlayer.setLooping(true);
						break;
					case 1:
						break;
					}
				} else if (musicType == 0) {
					// a later LOAD with another count for the same id stops the looping
					mediaPlayer.setLooping(false);
				}
			} else {
				// The id is recorded before creation; a failed create clears it again, so a retry of
				// the same id creates the player anew.
				loadedIds[musicType] = name;
				try {
					// Whatever was loaded for this type is stopped and freed first, and when a
					// player existed releaseSound also writes -1 into the slot set just above.
					stopSound(musicType);
					releaseSound(musicType);
					switch (musicType) {
					case 0:// 加载背景音乐
						// MediaPlayer.create returns null when the resource can't be prepared.
						mediaPlayer = MediaPlayer.create(
								getApplicationContext(), name);
						if (mediaPlayer == null) {
							loadedIds[musicType] = -1;
						} else if (playNums[musicType] == -1) {
							mediaPlayer.setLooping(true);
						}
						break;
					case 1:// 加载UI音效
						// The pool allows up to 4 streams at once on STREAM_MUSIC; load returns
						// the sound id that play needs.
						soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,
								100);
						soundId = soundPool.load(getApplicationContext(), name,
								1);
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (action.equals("com.drasaNo.music.PLAY_ACTION")) {// 播放
			// A PLAY that arrives before any LOAD finds no player and does nothing.
			switch (musicType) {
			case 0:
				try {
					if (mediaPlayer != null) {
						// The stored volumes are stream steps, such as 0 to 15, handed to
						// setVolume as gains, where 1.0 is full level.
						mediaPlayer.setVolume(volumes[musicType] / (float) maxVolume,
								volumes[musicType] / (float) maxVolume);
						mediaPlayer.start();
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					if (soundPool != null) {
						// Plays at priority 1 and normal rate 1.0, with playNums[1] as the
						// SoundPool loop count.
						streamId = soundPool.play(soundId, volumes[musicType] / (float) maxVolume,
								volumes[musicType] / (float) maxVolume, 1, playNums[musicType],
								1.0f);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} else if (action.equals("com.drasaNo.music.PAUSE_ACTION")) {// 暂停
			// Only background music pauses; a PAUSE for effects does nothing.
			switch (musicType) {
			case 0:// 暂停背景音乐
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				break;
			case 1:

				break;
			}
		} else if (action.equals("com.drasaNo.music.REMUSE_ACTION")) {// 继续
			switch (musicType) {
			case 0:// 继续背景音乐
				try {
					if (mediaPlayer != null) {
						// Resumes from the paused position; a start in an illegal state is caught
						// and printed instead of escaping onStart.
						mediaPlayer.start();
					}			
				} catch (IllegalStateException e) {
					e.printStackTrace();					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:

				break;
			}
		} else if (action.equals("com.drasaNo.music.STOP_ACTION")) {// 停止
			stopSound(musicType);
		} else if (action.equals("com.drasaNo.music.RELEASE_ACTION")) {// 释放
			releaseSound(musicType);
		} else if (action.equals("com.drasaNo.music.SOUND_ACTION")) {// 音量
			// Only the stored value is capped at maxVolume. Negative values pass through; the capped
			// value goes to the player gain as a share of maxVolume.
			volumes[musicType] = intent.getIntExtra("vol", 0);
			// With maxVolume 15, a vol of 20 is stored as 15 and gives gain 1.0, while a vol of 6
			// stays 6 and gives gain 0.4.
			if (volumes[musicType] > maxVolume) {
				volumes[musicType] = maxVolume;
			}
			// Both types move the device's STREAM_MUSIC step and then the player gain; with no
			// player loaded for the type, only the stored value changes.
			switch (musicType) {
			case 0:
				if (mediaPlayer != null) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumes[musicType],AudioManager.FLAG_PLAY_SOUND);
					mediaPlayer.setVolume(volumes[musicType] / (float) maxVolume, volumes[musicType] / (float) maxVolume);
				}
				break;
			case 1:
				if (soundPool != null) {
					// The effect volume sets STREAM_MUSIC, the stream the pool plays on.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumes[musicType],AudioManager.FLAG_PLAY_SOUND);
					soundPool.setVolume(streamId, volumes[musicType] / (float) maxVolume, volumes[musicType] / (float) maxVolume);
				}
				break;
			}
		}
	}
}
