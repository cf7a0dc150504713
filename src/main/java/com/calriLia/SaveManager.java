/*
 * Serializes game progress into one private app file and restores it in the same field order. save
 * gathers ownership flags, unlocks, each role's stats and gear, achievements, the player's own
 * data and global toggles, then writes the whole buffer; load reads the identical sequence back
 * into the shared gameData, the static roles and the gameMidlet statics. gameData must be set
 * before either call. Any field added to one method must be added at the same position in the
 * other, or every later value is read out of place.
 */
package com.calriLia;

import android.app.Activity;
import android.util.Log;

import com.game.player.GameScreen;
import com.game.player.Player;
import com.game.player.gameMidlet;
import com.drasaNo.AchievementManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class SaveManager {	
	/**
	 * Its arrays are written and overwritten in place, and their lengths decide how many values
	 * are stored, so a file written with other lengths is read misaligned.
	 */
	public static GameScreen gameData;

	/**
	 * 保存数据
	 * @param player 
	 * 
	 */
	public static void save(Player player) {
		try {
			// The whole save is buffered in memory and written to the file in one call, replacing
			// the previous contents. The file is opened, which empties it, only once the buffer is
			// complete, so a failure while building it keeps the previous save.
			FileOutputStream fos = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				
				for(int i=0;i<gameData.ownedFlags.length;i++)
				{
					// Every row is walked with the first row's width, so the grid must be
					// rectangular.
					for(int j=0;j<gameData.ownedFlags[0].length;j++)
					{
						dos.writeBoolean(gameData.ownedFlags[i][j]);
					}
				}
				
				for (int i = 0; i < gameData.unlockedItems.length; i++) {
					dos.writeBoolean(gameData.unlockedItems[i]);
				}
				for (int i = 0; i < gameData.heroUnlocked.length; i++) {
					dos.writeBoolean(gameData.heroUnlocked[i]);
				}
				// Seven ints per role, rank before level; load relies on this order.
				for (int i = 0; i < Player.roles.length; i++) {
					dos.writeInt(Player.roles[i].getRank());
					dos.writeInt(Player.roles[i].getLevel());
					dos.writeInt(Player.roles[i].getExp());
					dos.writeInt(Player.roles[i].gearId);
					dos.writeInt(Player.roles[i].gearLevel);
					dos.writeInt(Player.roles[i].secondGearId);
					dos.writeInt(Player.roles[i].secondGearLevel);
				}
				
				AchievementManager.getInstance().save(dos);
				player.save(dos);

				for (int i = 0; i < gameMidlet.enabledFlags.length; i++) {
					dos.writeBoolean(gameMidlet.enabledFlags[i]);
				}
				dos.writeBoolean(gameMidlet.pinged);

				fos = gameMidlet.instance.openFileOutput("morbe_ddz_001",Activity.MODE_PRIVATE);
				fos.write(baos.toByteArray());
				fos.flush();
				dos.close();
				baos.close();
				fos.close();
			} catch (Exception e) {
				// Failures are logged and swallowed, so save never reports to its caller whether
				// the write succeeded.
				Log.w("load", e);
				if (fos != null)
					fos.close();
			}

		}catch (FileNotFoundException em ) {
			return;
		} 
		catch (Exception e) {return;}
		
	}

	/**
	 * 读取数据
	 * @param player 
	 * @return
	 */
	public static boolean load(Player player) {

		try {
			FileInputStream fis = gameMidlet.instance.openFileInput("morbe_ddz_001");
			try {
				DataInputStream dis = new DataInputStream(fis);
				for(int i=0;i<gameData.ownedFlags.length;i++)
				{
					for(int j=0;j<gameData.ownedFlags[0].length;j++)
					{
						gameData.ownedFlags[i][j] = dis.readBoolean();
					}
				}
				
				for (int i = 0; i < gameData.unlockedItems.length; i++) {
					gameData.unlockedItems[i] = dis.readBoolean();
				}

				for (int i = 0; i < gameData.heroUnlocked.length; i++) {
					gameData.heroUnlocked[i] = dis.readBoolean();
				}

				// The roles array must have the same length it had when the file was saved.
				for (int i = 0; i < Player.roles.length; i++) {
					// setLevel recomputes the rank, so the saved rank is set after it.
					int rank = dis.readInt();
					Player.roles[i].setLevel(dis.readInt());
					Player.roles[i].setRank(rank);
					Player.roles[i].setExp(dis.readInt());
					Player.roles[i].gearId = dis.readInt();
					Player.roles[i].gearLevel = dis.readInt();
					Player.roles[i].secondGearId = dis.readInt();
					Player.roles[i].secondGearLevel = dis.readInt();
				}
				
				AchievementManager.getInstance().load(dis);
				
				player.load(dis);

				for (int i = 0; i < gameMidlet.enabledFlags.length; i++) {
					gameMidlet.enabledFlags[i] = dis.readBoolean();
				}
				gameMidlet.pinged =  dis.readBoolean();

				dis.close();
				fis.close();
				return true;
			} catch (Exception e) {
				// A shorter or truncated file ends the stream here, after earlier fields have
				// already been overwritten, so false can come with partly loaded state.
				Log.w("load", e);
				fis.close();
				return false;
			}
		}

		catch (FileNotFoundException em ) { 
			// A missing file is replaced by an empty one so it exists afterwards, yet this call
			// still returns false.
			try {
				gameMidlet.instance.openFileOutput("morbe_ddz_001",Activity.MODE_PRIVATE).close();
			}
			catch(java.io.IOException ex) {
				Log.w("----log----", "BaseDataBase.load中创建文件错误");
				Log.w("----Throwable----", ex);
			}
			
			return false; 
		} 
		catch (Exception e) {return false;}
	}

}
