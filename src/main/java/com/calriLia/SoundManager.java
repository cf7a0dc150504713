package com.calriLia;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

// XXX 使用HashMap 和 SoundPool
public final class SoundManager
{
	private Context				context		= null;

	private SoundPool			soundPool	= null;
	private AudioManager		audioManager	= null;
	private HashMap				soundIds		= null;
	private int					maxVolume;
	private int					volume;

	public SoundManager(final Context context)
	{
		// The volume limits are read from the music stream, which the sounds play on.
		audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
		maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

		// SoundPool( int maxstreamsSoundPool的最大并发流数量
		// int streamType ,AudioManager中描述的音频流类型。
		// int srcQuality); 采样率转化质量。当前无效果不起作用。
		soundPool = new SoundPool( 20, AudioManager.STREAM_MUSIC, 100 );
		soundIds = new HashMap();
		this.context = context;
	}

	// 销毁声音
	public final void release()
	{
		if ( soundPool != null )
		{
			soundPool.release();
			soundIds.clear();
			audioManager = null;
			soundPool = null;
			soundIds = null;
		}
	}

	// 加载音乐资源
	public final void load(final int resId)
	{
		try
		{
			// priority 返回加载的音频资源的Sound ID
			final int soundId = soundPool.load( context, resId, 1 );
			// The id is stored even when load returns 0, the failure value, so play still finds a
			// mapping for it.
			soundIds.put( resId, soundId );
			if ( soundId == 0 )
			{
				new Exception();
				Log.w( "----log----", "BaseSoundPool.load()  加载失败" );
			}
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
			Log.w( "----Throwable----", e );
		}
	}

	// 播放音乐
	public final void play(final int resId)
	{
		try
		{
			if ( soundPool != null )
			{
				// The volume comes from BaseMusicService slot 1 and is capped at the music stream
				// maximum; play takes it as a gain from 0 to 1.
				this.volume = BaseMusicService.volumes[1];
				if ( this.volume > this.maxVolume ) this.volume = this.maxVolume;

				// Unboxing throws when the sound was never loaded; the catch below logs it and
				// nothing plays.
				final int soundID = (Integer) soundIds.get( resId );

				Log.w( "----log----", "音乐播放：" + resId + "  stramID=" + soundID );

				// NOTE:soundID是通过HashMap得来的！！！
				soundPool.play( soundID, this.volume / (float) this.maxVolume, this.volume / (float) this.maxVolume, 1, 0, 1.0f );
			}
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
			Log.w( "----Throwable----", e );
		}
	}

}
