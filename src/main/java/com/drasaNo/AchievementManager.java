/*
 * Tracks 50 achievements as unlocked flags plus counters, checks each against a resource table and
 * game state, and grants a reward once on unlock. checkAchievement reads a threshold from column 3
 * of the achievement's row and tests the id's group: role level, a complete owned group,
 * immediate, chosen roles' levels, or accumulated progress. On success it marks the achievement,
 * posts a message, plays the sound the constructor loaded into slot 1, and pays gold, a rank or an
 * item. The constructor registers itself as the instance getInstance returns. load and save stream
 * the arrays in the same order.
 */
package com.drasaNo;

import android.util.Log;

import com.calriLia.BaseMusicService;
import com.game.player.R;
import com.game.player.gameMidlet;
import com.game.player.GameScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AchievementManager
{
	// 成就管理器
	private static AchievementManager	instance;
	private boolean						unlocked[];
	private int							progress[];
	/**
	 * Taken from gameMidletUtil.resourceHolder at construction; checkAchievement takes it again if
	 * it is null, but getTotalReward does not.
	 */
	private com.calriLia.DataTable			achievementTable	= gameMidletUtil.resourceHolder;

	// Constructor
	public AchievementManager()
	{
		// The size of 50 matches the 0–49 ranges in countUnlocked and sets the save format: 50
		// pairs of one boolean byte and one 4-byte int, 250 bytes.
		unlocked = new boolean[50];
		progress = new int[50];

		for ( int i = 0; i < unlocked.length; i++ )
		{
			unlocked[i] = false;
			progress[i] = 0;
		}

		// The most recently constructed manager becomes the shared instance.
		instance = this;

		BaseMusicService.load( null, 1, R.raw.chengjiu, 0 );
	}

	// 得到实例
	public static AchievementManager getInstance()
	{
		return instance;
	}

	// 检测单个成就的完成情况，checkAchievements可连续检测多个成就
	public final void checkAchievement(final int achievementId, final com.game.player.Player player)
	{
		// Returning early for unlocked ids is what keeps each reward from being paid twice.
		if ( unlocked[achievementId] ) return;
		boolean achieved = false;

		if ( achievementTable == null ) achievementTable = gameMidletUtil.resourceHolder;

		final int condition = achievementTable.getInt( achievementId, 3 ); // 列索引为3

		checkAchi: switch ( achievementId )
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// With a threshold of 20 and a role level of 25, the achievement is met.
			achieved = player.getRoleLevel() >= condition;
			break;

		// 对应分组全部拥有
		case 10:
		case 11:
		case 12:
			// Ids 10, 11 and 12 map to owned-flag groups 0, 1 and 2. Each group is met only when
			// every flag is set, and an empty group counts as complete.
			final boolean[] roleList = gameMidlet.getGameView().ownedFlags[achievementId == 10 ? 0 : ( achievementId == 11 ? 1 : 2 )];
			int ownedCount = 0;
			for ( int i = 0; i < roleList.length; i++ )
			{
				if ( roleList[i] ) ownedCount++;
			}
			achieved = roleList.length == ownedCount;
			break;

		// 直接完成
		case 22:
		case 23:
		case 24:
		case 25:
		case 33:
		case 34:
		case 35:
		case 38:
		case 44:
		case 45:
		case 46:
		case 48:
		case 49:
			achieved = true;
			break;

		// 指定的五个角色均达到30
		case 26:
		case 27:
		case 28:
			int[] targetRoles = null;
			switch ( achievementId )
			{
			case 26:
				targetRoles = new int[] { 10, 11, 12, 13, 14 };
				break;
			case 27:
				targetRoles = new int[] { 0, 1, 2, 3, 4 };
				break;
			case 28:
				targetRoles = new int[] { 5, 6, 7, 8, 9 };
				break;
			}

			for ( int i = 0; i < targetRoles.length; i++ )
			{
				// Any role below level 30 leaves the whole outer switch through the labelled
				// break, so achieved stays false.
				if ( com.game.player.Player.roles[targetRoles[i]].getLevel() < 30 )
				{
					achieved = false;
					break checkAchi;
				}
			}
			achieved = true;
			break;

		// 全部15个角色均达到60
		case 29:
			// Checks roles 0 through 14.
			for ( int i = 0; i < 15; i++ )
			{
				if ( com.game.player.Player.roles[i].getLevel() < 60 )
				{
					achieved = false;
					break checkAchi;
				}
			}
			achieved = true;
			break;

		// 按累计进度判断
		default:
			// Covers ids 13–21, 30–32, 36, 37, 39–43 and 47, which unlock once addProgress has
			// raised their counter to the table threshold.
			if ( progress[achievementId] >= condition ) achieved = true;
			break;
		}

		if ( achieved && !unlocked[achievementId] )
		{
			Log.w( "----log----", "成就完成:" + achievementId );

			unlocked[achievementId] = true;
			// The message uses text column 1 of the resource table at the achievement's row.
			GameScreen.addMessage( achievementId, "成功完成：" + gameMidletUtil.resourceHolder.getString( 1, achievementId ), 20, 2, null );
			BaseMusicService.play( null, 1 );

			// 发放奖励
			switch ( achievementId )
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				// Level achievements grant a rank equal to the achievement id.
				player.setRoleRank( achievementId );
				break;

			case 10:
			case 11:
			case 12:
			case 22:
			case 23:
			case 24:
			case 32:
				player.addGold( 50 );
				break;

			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 31:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 46:
			case 47:
				player.addGold( 20 );
				break;

			case 26:
			case 27:
			case 28:
			case 35:
				player.addGold( 100 );
				break;

			case 29:
			case 49:
				player.addGold( 400 );
				break;

			case 33:
			case 34:
			case 36:
			case 45:
				player.addGold( 10 );
				break;

			case 48:
			case 13:
				player.addItem( (byte) 2, 18, 1 );
				break;

			case 19:
				player.addItem( (byte) 1, 10, 1 );
				break;

			case 20:
				player.addItem( (byte) 1, 12, 1 );
				break;

			case 21:
				player.addItem( (byte) 1, 9, 1 );
				break;

			case 25:
				player.addItem( (byte) 1, 11, 1 );
				break;

			case 37:
				player.addItem( (byte) 1, 14, 1 );
				break;

			case 30:
				player.addItem( (byte) 0, 0, 1 );
				break;
			default:
				break;
			}
		}
	}

	public final void load(final DataInputStream is) throws IOException
	{
		Log.w( "----log----", "load_start" );
		// Reads the boolean and int pairs back in the order save writes them; a short stream
		// throws partway, with the earlier entries already overwritten.
		for ( int i = 0; i < unlocked.length; i++ )
		{
			unlocked[i] = is.readBoolean();
			progress[i] = is.readInt();
		}
		Log.w( "----log----", "load_end" );
	}

	public final void save(final DataOutputStream os) throws IOException
	{
		Log.w( "----log----", "save_start" );
		for ( int i = 0; i < unlocked.length; i++ )
		{
			os.writeBoolean( unlocked[i] );
			os.writeInt( progress[i] );
		}
		Log.w( "----log----", "save_end" );
	}

	// 检测多个成就
	public final void checkAchievements(final int[] achievementIds, final com.game.player.Player player)
	{
		for ( int i = 0; i < achievementIds.length; i++ )
		{
			checkAchievement( achievementIds[i], player );
		}
	}

	// 检查成就是否已经解锁
	public final boolean isUnlocked(final int achievementId)
	{
		return unlocked[achievementId];
	}

	// 获取已完成成就的奖励合计
	public final int getTotalReward()
	{
		int aUserSumReward = 0;

		// Sums column 2 of each unlocked row; column 3 holds the unlock threshold instead.
		for ( int arr_i = 0; arr_i < unlocked.length; arr_i++ )
		{
			if ( unlocked[arr_i] )
			{
				aUserSumReward += achievementTable.getInt( arr_i, 2 );
			}
		}

		return aUserSumReward;
	}

	// 添加进度
	// Note 添加进度并不表示成就一定完成
	public final void addProgress(final int achievementId)
	{
		// Counters stop once an achievement is unlocked. Adding progress does not check the
		// achievement; that takes a separate checkAchievement call.
		if ( !isUnlocked( achievementId ) )
		{
			progress[achievementId]++;
		}
	}

	// 得到某个分类中已解锁成就的数目
	public final int countUnlocked(final int type)
	{
		int count = 0;

		int begin = 0;
		int number = 0;

		// Types 1–3 each cover ten ids (0–9, 10–19, 20–29), type 4 covers 30–49 and type 0 covers
		// all 50. Any other type counts nothing.
		switch ( type )
		{
		case 0: // 全部成就
			begin = 0;
			number = 50;
			break;

		case 1:
			begin = 0;
			number = 10;
			break;

		case 2:
			begin = 10;
			number = 10;
			break;

		case 3:
			begin = 20;
			number = 10;
			break;

		case 4:
			begin = 30;
			number = 20;
			break;

		default:
			begin = 0;
			number = 0;
			break;
		}

		for ( int arr_i = begin; arr_i < begin + number; arr_i++ )
		{
			if ( unlocked[arr_i] )
			{
				count++;
			}
		}

		return count;
	}
}
