/*
 * Keeps the game's shared state in statics, such as the seated Player objects, the chosen role and
 * common bitmaps, and runs the hub's screens. tick passes input to the SelectMenu of the current
 * screen, render draws by the screen byte, and chosen labels arrive in onMenuChoice. The
 * constructor must run first: it loads the data tables and bitmaps, restores the hero from the
 * save, and sizes the bag grids from the hero's tables. Picking a bag slot builds an info panel
 * and an action menu, which stand in for 返回 until clearPick drops them. Upgrading asks through a
 * message dialog that handleDialog answers.
 */
package com.game.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.calriLia.BaseDraw;
import com.calriLia.BaseMusicService;
import com.calriLia.DataTable;
import com.calriLia.MilitaryRanks;
import com.calriLia.ResourceLoader;
import com.calriLia.SaveManager;
import com.calriLia.ScrollingText;
import com.calriLia.TouchInput;
import com.drasaNo.gameMidletUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * The hub drawn on gameMidlet's SurfaceView: the hero, the menu, the bag, the settings and the
 * pause state. The menus' codes are frame rows of the touch table data/touch: 0-5 the menu, 6 返回
 * (settings and bag), 7-11 the actions on a picked bag item.
 */
public class GameScreen extends GameSurfaceView {

	/******************************************************/
	static final byte            SCREEN_MENU = 1;
	/**
	 * With SCREEN_MENU, these are the only screen values render and currentMenu handle. Any other
	 * value draws just the background and takes no menu input.
	 */
	static final byte            SCREEN_BAG = 3;
	static final byte            SCREEN_SETTINGS = 7;
	static final byte            SCREEN_PAUSED = 10;

	/**
	 * Touch-table rows. The picked item's action buttons take rows FRAME_ACTIONS onward, one per
	 * label.
	 */
	private static final int     FRAME_BACK = 6;
	private static final int     FRAME_ACTIONS = 7;
	/**
	 * Passed as the dialog's selectedIndex so handleDialog can tell the upgrade answer apart;
	 * other messages here are queued with -1.
	 */
	private static final int     UPGRADE_DIALOG = 1;

	// The bag's grids, numbered as Player.addItem numbers its tables: 0 锦囊 (bag), 1 道具 (items),
	// 2 材料 (materials). One row of cells each, scrolled sideways.
	private static final String[]   GRID_NAMES = { "锦囊", "道具", "材料" };
	/**
	 * Indexed by grid. onItemAction matches these strings, and any label it does not know, such as
	 * 返回, only clears the pick.
	 */
	private static final String[][] ACTIONS = {
		{ "返回" },
		{ "装备", "副装备", "武器", "出售", "返回" },
		{ "出售", "强化", "返回" }
	};
	/**
	 * Grid g sits at y = 50 + 90g, that is 50, 140 and 230. Each shows four 110-pixel cells, 440
	 * wide, and onDrag scrolls to the rest.
	 */
	private static final int     GRID_X = 80, GRID_Y = 50, GRID_ROW = 90;
	private static final int     CELL_W = 110, CELL_H = 80, GRID_W = CELL_W * 4;
	// left, top, then width and height, as InfoPanel reads its Rect
	private static final Rect    INFO_RECT = new Rect(550, 50, 230, 250);

	/******************************************************/
	public static Player[]       heroes;
	/**
	 * Role of the seat-0 hero. The constructor reads it for the first hero, and loadRoleImage sets
	 * it.
	 */
	public static int            roleId;
	public static Bitmap         skillBack, lockIcon;
	public static Bitmap[]       rectFrames;
	public static int            scriptState;
	private static Bitmap        portrait;
	private static final Random  random = new Random();

	/**
	 * heroUnlocked laid out 3 by 5: hero i sits at [i / 5][i % 5], so hero 7 is [1][2].
	 */
	public boolean[][]           ownedFlags;
	/**
	 * unlockedItems holds one flag per 锦囊 id 0-8, set in setScreen on entering the bag.
	 */
	public boolean[]             heroUnlocked, unlockedItems;
	byte                         screen;
	/**
	 * The screen pauseGame left, which resumeGame restores.
	 */
	private byte                 lastScreen;

	/**
	 * itemMenu is null unless a slot is picked. While it is set, it replaces backMenu on the bag
	 * screen.
	 */
	private SelectMenu           mainMenu, backMenu, itemMenu;
	private ClickableItem[]      grids;
	private InfoPanel            infoPanel;
	private String               pickedName;
	/**
	 * -1 means nothing is picked. onItemAction indexes the hero's tables with these, so they must
	 * be set whenever itemMenu exists.
	 */
	private int                  pickedGroup = -1, pickedIndex = -1;
	/**
	 * dragX is the last finger x, and -1 means no drag. dragY is the press y and is never updated
	 * while moving.
	 */
	private float                dragX = -1f, dragY = -1f;

	/******************************************************/
	public GameScreen(Context context)
	{
		super(context);
		BaseDraw.init();
		TouchInput.loadFrames("/touch");
		Player.loadData("/role");
		Quality.loadData("/item");
		ItemRecord.dataSource = new DataTable("/skill");

		skillBack = ResourceLoader.imageBitmap("/skill_back.png");
		lockIcon = ResourceLoader.imageBitmap("/lock.png");
		rectFrames = new Bitmap[] { ResourceLoader.imageBitmap("/rect_frame0.png"), ResourceLoader.imageBitmap("/rect_frame1.png") };

		// Column 7 of the role table: the heroes owned from the start; a save overwrites these.
		heroUnlocked = new boolean[15];
		ownedFlags = new boolean[3][5];
		for(int i = 0; i < heroUnlocked.length; i ++)
		{
			heroUnlocked[i] = Player.readField(i, 7) > 0;
			ownedFlags[i / 5][i % 5] = heroUnlocked[i];
		}
		unlockedItems = new boolean[9];

		heroes = new Player[3];
		// loadRoleImage reads heroes[0], so the seat is filled before it runs.
		heroes[0] = Player.forId(roleId, true, (byte)1);
		loadRoleImage(roleId);
		SaveManager.gameData = this;
		SaveManager.load(heroes[0]);

		// codes has one more entry than labels: drawMenu takes label i's frame from codes[i + 1].
		// So 开始游戏 uses frame 0 and 设置 frame 5.
		mainMenu = new SelectMenu("斗斗杀", new String[] { "开始游戏", "英雄", "背包", "成就", "帮助", "设置" }, new int[] { -1, 0, 1, 2, 3, 4, 5 });
		backMenu = new SelectMenu("返回", new String[] { "返回" }, new int[] { -1, FRAME_BACK });
		grids = new ClickableItem[GRID_NAMES.length];
		for(int g = 0; g < grids.length; g ++)
		{
			// Sized from the hero's tables as they are after SaveManager.load, so the load must
			// come first.
			grids[g] = new ClickableItem(context, g, g, slots(g).length, CELL_W, CELL_H);
			grids[g].bind(this, GRID_X, GRID_Y + g * GRID_ROW, GRID_W, CELL_H);
		}
	}

	/******************************************************/
	public static void loadRoleImage(int id)
	{
		// Set even when hero.roleId already matches, so the static and the hero agree.
		roleId = id;
		Player hero = heroes[0];
		// setRole loads sprites only where there are none, so another role's are dropped first.
		if(hero.roleId != id)
			releaseSprites(hero);
		hero.setRole(id, true);
		portrait = ResourceLoader.roleBitmap("/role" + id + ".png");
	}

	/******************************************************/
	public static void addMessage(int id, String text, int delay, int type, int[] colors)
	{
		MessageDialog dialog = new MessageDialog();
		// Type 1 is drawn on skillBack, the others in a box a third of the screen wide.
		int width = (type == 1 && skillBack != null) ? skillBack.getWidth() : BaseDraw.screenWidth / 3;
		dialog.lines = wrapText(text, width - BaseDraw.charWidth * 2, '\n');
		dialog.delayFrames = delay;
		dialog.type = type;
		dialog.selectedIndex = id;
		dialog.speed = 2;
		dialog.colors = colors;
		// Only queued here. tick passes no menu input while the queue holds anything.
		MessageDialog.pending.addElement(dialog);
	}

	/******************************************************/
	public static String[] wrapText(String s, int width, char newline)
	{
		ArrayList<String> lines = new ArrayList<String>();
		int start = 0;
		for(int end = 0; end <= s.length(); end ++)
		{
			// end runs one past the last character so the final segment is flushed. "" gives one
			// empty line, and a trailing newline adds an empty line.
			if(end == s.length() || s.charAt(end) == newline)
			{
				String part = s.substring(start, end);
				// Each line takes at least one character, so a narrow width cannot loop forever.
				int lineStart = 0;
				float lineWidth = 0;
				// Greedy fill by measured width. At width 30 with 12-pixel characters, "abcd"
				// breaks before c, since 36 > 30, giving "ab" and "cd".
				for(int i = 0; i < part.length(); i ++)
				{
					float w = ScrollingText.measureText(part.substring(i, i + 1));
					if(i > lineStart && lineWidth + w > width)
					{
						lines.add(part.substring(lineStart, i));
						lineStart = i;
						lineWidth = 0;
					}
					lineWidth += w;
				}
				lines.add(part.substring(lineStart));
				start = end + 1;
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/******************************************************/
	public static double distance(int x1, int y1, int x2)
	{
		return Math.sqrt((double)(x2 - x1) * (x2 - x1) + (double)y1 * y1);
	}

	/******************************************************/
	void setScreen(byte s)
	{
		// Entering settings posts message 8 to gameMidlet. Leaving it, by pause or 返回, posts 9.
		if(s == SCREEN_SETTINGS)
			gameMidlet.postMessage(8, 0);
		else if(s == SCREEN_BAG)
		{
			// Clears any pick left from an earlier visit before the bag shows.
			clearPick();
			// The 锦囊 the hero holds count as obtained.
			for(int i = 0; i < heroes[0].bagCount; i ++)
				unlockedItems[heroes[0].bag[i][0]] = true;
		}
		screen = s;
	}

	/******************************************************/
	void pauseGame()
	{
		// A second pause would store SCREEN_PAUSED in lastScreen, and resume could then never
		// leave the pause.
		if(screen == SCREEN_PAUSED)
			return;
		if(screen == SCREEN_SETTINGS)
			gameMidlet.postMessage(9, 0);
		lastScreen = screen;
		screen = SCREEN_PAUSED;
	}

	/******************************************************/
	void resumeGame()
	{
		if(screen != SCREEN_PAUSED)
			return;
		// The touch that resumed must not also choose on the screen it returns to.
		TouchInput.reset();
		// Settings were left with message 9 on pausing, so returning to them sends 8 again.
		if(lastScreen == SCREEN_SETTINGS)
			gameMidlet.postMessage(8, 0);
		screen = lastScreen;
	}

	/******************************************************/
	// A covered hub has no surface: its loop waits and leaves the touches to the screen on top,
	// until surfaceCreated runs it again.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		paused = true;
	}

	/******************************************************/
	void refreshHero()
	{
		// Drops the sprites of every seated player; the Player objects stay in their seats.
		for(int i = 0; i < heroes.length; i ++)
		{
			if(heroes[i] != null)
				releaseSprites(heroes[i]);
		}
	}

	/******************************************************/
	void onMenuChoice(SelectMenu menu, int i)
	{
		// handleInput sees a finger on every frame it stays down: one choice a touch.
		TouchInput.reset();
		// Dispatch is by label text. Item-menu labels go to onItemAction first because 出售 and 返回
		// mean different things there.
		String label = menu.labels[i];
		if(menu == itemMenu)
		{
			onItemAction(label);
			return;
		}
		switch(label)
		{
		case "开始游戏":
			openTable();
			break;
		case "英雄":
			startUtil(0);
			break;
		case "背包":
			setScreen(SCREEN_BAG);
			break;
		case "成就":
			startUtil(1);
			break;
		case "帮助":
			startUtil(2);
			break;
		case "设置":
			setScreen(SCREEN_SETTINGS);
			break;
		case "返回":
			// setScreen(SCREEN_MENU) posts nothing, so leaving settings sends 9 here.
			if(screen == SCREEN_SETTINGS)
				gameMidlet.postMessage(9, 0);
			setScreen(SCREEN_MENU);
			break;
		}
	}

	/******************************************************/
	void drawIconCell(Canvas c, int group, int index, int left, int top, int selection)
	{
		// slot[0] is the item id and is negative for an empty cell. Items show slot[2] as a level
		// and materials slot[1] as a count.
		int[] slot = slots(group)[index];
		// Inset by 4 pixels on every side of the 110 by 80 cell.
		Rect cell = new Rect(left + 4, top + 4, left + CELL_W - 4, top + CELL_H - 4);
		BaseDraw.setDrawColor(index == selection ? 0xfff5c542 : 0xffd9c9a3);
		c.drawRect(cell, BaseDraw.paint);
		if(rectFrames[0] != null)
			c.drawBitmap(rectFrames[0], null, cell, BaseDraw.paint);
		// An empty cell draws only its background and frame.
		if(slot[0] < 0)
			return;

		BaseDraw.setDrawColor(0xff000000);
		// The name wraps to the cell's inner width, less 8 pixels of padding.
		String[] name = wrapText(new Quality(slot[0]).name, cell.width() - 8, '\n');
		for(int i = 0; i < name.length; i ++)
			BaseDraw.drawTextLine(c, name[i], cell.left + 4, cell.top + 2 + i * BaseDraw.lineHeight);
		// items keep a level, materials a count
		if(group != 0)
			BaseDraw.drawTextLine(c, group == 1 ? slot[2] + "级" : "x" + slot[1], cell.left + 4, cell.top + 2 + name.length * BaseDraw.lineHeight);
	}

	/******************************************************/
	void onSlotTouch(int group, int selection, int[] hit, Point p)
	{
		if(hit == null)
			return;
		// hit[1] is the touched cell. Out-of-range and empty cells are ignored, so pick never
		// reads a missing item.
		int index = hit[1];
		int[][] table = slots(group);
		if(index < 0 || index >= table.length || table[index][0] < 0)
			return;
		// A second touch on the picked slot puts it back.
		if(index == selection)
			clearPick();
		else
			pick(group, index, p.x);
	}

	/******************************************************/
	@Override
	public void onStart()
	{
		gameMidlet.instance.reportOnline();
		// Paused while the report ran: the menu is where resume returns.
		if(screen == SCREEN_PAUSED)
			lastScreen = SCREEN_MENU;
		else
			setScreen(SCREEN_MENU);
	}

	/******************************************************/
	@Override
	public void tick()
	{
		// Advanced once per frame, so the panel's slide runs with the loop.
		if(infoPanel != null)
			infoPanel.update();
		// A dialog takes the touches while it shows.
		SelectMenu menu = currentMenu();
		if(menu != null && MessageDialog.pending.isEmpty())
			menu.handleInput();
	}

	/******************************************************/
	@Override
	public void render()
	{
		BaseDraw.canvas.drawColor(0xff34495e);
		switch(screen)
		{
		case SCREEN_MENU:
			drawHero();
			drawMenu(mainMenu);
			break;
		case SCREEN_BAG:
			drawBag();
			break;
		case SCREEN_SETTINGS:
			BaseDraw.setDrawColor(0xffffffff);
			BaseDraw.drawText("设置", 20, 12);
			BaseDraw.drawText("音乐、音效与震动", 270, 80);
			drawMenu(backMenu);
			break;
		case SCREEN_PAUSED:
			BaseDraw.setDrawColor(0xffffffff);
			// The two lines sit two line heights above the middle and on it.
			drawCentered("游戏暂停", BaseDraw.screenHeight / 2 - BaseDraw.lineHeight * 2);
			drawCentered("点击屏幕继续游戏", BaseDraw.screenHeight / 2);
			break;
		}
	}

	/******************************************************/
	@Override
	public boolean handleDialog(MessageDialog dialog)
	{
		int answer = dialog.touchResult;
		dialog.close();
		// Only an answer of 1 to the upgrade question acts. Every other dialog or answer only
		// closes.
		if(dialog.selectedIndex == UPGRADE_DIALOG && answer == 1)
		{
			Player hero = heroes[0];
			if(hero.tryAdvance())
			{
				// Built after tryAdvance, so it shows the level just reached.
				addMessage(-1, "强化成功，" + itemName(hero.weapon) + "升到" + hero.weaponLevel + "级", 20, 0, null);
				// the materials were used up and moved
				clearPick();
			}
			else
				addMessage(-1, "材料或金币不足，无法强化", 20, 0, null);
		}
		// false: the frame still draws, without the closed dialog
		return false;
	}

	/******************************************************/
	@Override
	public void onStop()
	{
		// the hub's loop has ended: keep the progress
		SaveManager.save(heroes[0]);
	}

	/******************************************************/
	@Override
	public void onRelease(float x, float y)
	{
		// The next press starts a fresh drag instead of continuing from the old x.
		dragX = -1f;
	}

	/******************************************************/
	@Override
	public void onDrag(float x, float y)
	{
		// x is -1 until the finger has moved
		if(screen != SCREEN_BAG || dragX < 0 || x < 0)
			return;
		// The grid scrolls by -dx so the content follows the finger: a move from 300 to 280 gives
		// dx -20 and scroll(20, 20).
		int dx = (int)(x - dragX);
		// Chosen by the press y, so a drag that wanders across rows keeps scrolling the grid it
		// began in.
		ClickableItem grid = gridAt(dragY);
		if(grid != null && dx != 0)
			grid.scroll(-dx, Math.abs(dx));
		dragX = x;
	}

	/******************************************************/
	@Override
	public void onPress(float x, float y)
	{
		// not active: a dialog's button took this touch
		if(!TouchInput.active)
			return;
		// Any tap while paused resumes the screen and the music together.
		if(screen == SCREEN_PAUSED)
		{
			resumeGame();
			BaseMusicService.resume(gameMidlet.instance);
		}
		else if(screen == SCREEN_BAG)
		{
			dragX = x;
			dragY = y;
			// Every grid receives the press.
			for(int g = 0; g < grids.length; g ++)
				grids[g].onPressed(x, y);
		}
	}

	/******************************************************/
	private SelectMenu currentMenu()
	{
		switch(screen)
		{
		case SCREEN_MENU:
			return mainMenu;
		case SCREEN_BAG:
			return itemMenu != null ? itemMenu : backMenu;
		case SCREEN_SETTINGS:
			return backMenu;
		}
		// Paused, or any other value, gives null, and tick then passes input to no menu.
		return null;
	}

	/******************************************************/
	private static int[][] slots(int group)
	{
		Player hero = heroes[0];
		// Any group other than 0 or 1 gives the materials table.
		return group == 0 ? hero.bag : (group == 1 ? hero.items : hero.materials);
	}

	/******************************************************/
	private static String itemName(int id)
	{
		// A negative id, meaning nothing is equipped, reads as 无.
		return id < 0 ? "无" : new Quality(id).name;
	}

	/******************************************************/
	private static void releaseSprites(Player p)
	{
		if(p.body != null)
			p.body.release();
		if(p.skill != null)
			p.skill.release();
		// Nulled after release so a later setRole loads fresh sprites.
		p.body = null;
		p.skill = null;
	}

	/******************************************************/
	private static int otherRole(int taken)
	{
		int id;
		do
		{
			// Draws 0-14 until the id differs from both roleId and taken. At most two ids are
			// excluded, so at least 13 of 15 draws end the loop.
			id = random.nextInt(15);
		}
		while(id == roleId || id == taken);
		return id;
	}

	/******************************************************/
	private void openTable()
	{
		// Two other roles, each with one 锦囊 for the table's AI.
		int first = otherRole(-1);
		int second = otherRole(first);
		for(int seat = 1; seat < heroes.length; seat ++)
		{
			// The previous occupant's sprites are released before the seat is replaced.
			if(heroes[seat] != null)
				releaseSprites(heroes[seat]);
			heroes[seat] = Player.forId(seat == 1 ? first : second, true, (byte)2);
			// Table 0, a random 锦囊 id 0-8, count 1.
			heroes[seat].addItem((byte)0, random.nextInt(9), 1);
		}
		// Called only once seats 1 and 2 are both filled.
		gameMidlet.instance.startSolnovik();
	}

	/******************************************************/
	private void startUtil(int type)
	{
		Intent intent = new Intent(gameMidlet.instance, gameMidletUtil.class);
		// gameMidletUtil reads "type" to choose gallery, achievements or help.
		intent.putExtra("type", type);
		// the gallery hands the chosen hero back to gameMidlet.onActivityResult
		if(type == 0)
			gameMidlet.instance.startActivityForResult(intent, 0);
		else
			gameMidlet.instance.startActivity(intent);
	}

	/******************************************************/
	private void pick(int group, int index, int fromX)
	{
		int[] slot = slots(group)[index];
		Quality quality = new Quality(slot[0]);
		StringBuilder text = new StringBuilder(quality.desc);
		if(group == 1)
		{
			// The level is clamped to 1..qualityNames.length before indexing. Level 0 shows the
			// first name, and a level past the end shows the last.
			text.append("\n品质：").append(Quality.qualityNames[Math.min(Math.max(slot[2], 1), Quality.qualityNames.length) - 1]);
			text.append("\n需要等级：").append(quality.levelReq);
		}
		else if(group == 2)
			text.append("\n数量：").append(slot[1]);
		if(group != 0)
			text.append("\n售价：").append(quality.power / 3);

		pickedGroup = group;
		pickedIndex = index;
		pickedName = quality.name;
		for(int g = 0; g < grids.length; g ++)
			grids[g].select(g == group ? index : -1, slots(g).length, g);
		// A copy, so nothing done to the panel's bounds reaches the shared INFO_RECT.
		infoPanel = new InfoPanel(quality.name, text.toString(), new Rect(INFO_RECT));
		infoPanel.slideTo(fromX);

		// codes[0] is -1 and label i gets frame 7 + i. Items, with five actions, use frames 7-11,
		// and materials use 7-9.
		int[] codes = new int[ACTIONS[group].length + 1];
		codes[0] = -1;
		for(int i = 1; i < codes.length; i ++)
			codes[i] = FRAME_ACTIONS + i - 1;
		itemMenu = new SelectMenu(quality.name, ACTIONS[group], codes);
	}

	/******************************************************/
	private void clearPick()
	{
		pickedGroup = -1;
		pickedIndex = -1;
		itemMenu = null;
		infoPanel = null;
		for(int g = 0; g < grids.length; g ++)
			grids[g].select(-1, slots(g).length, g);
	}

	/******************************************************/
	private void onItemAction(String label)
	{
		Player hero = heroes[0];
		// Needs a live pick; itemMenu only exists while pickedGroup and pickedIndex are set.
		int[] slot = slots(pickedGroup)[pickedIndex];
		// Player queues its own messages (level too low) and keeps the item then.
		switch(label)
		{
		case "装备":
			hero.equip(slot[0], pickedIndex, slot[2]);
			break;
		case "副装备":
			hero.equipSecond(slot[0], pickedIndex, slot[2]);
			break;
		case "武器":
			hero.equipWeapon(slot[0], pickedIndex, slot[2]);
			break;
		case "出售":
			hero.consumeItem(slot[0], 1, pickedIndex);
			break;
		case "强化":
			// Returns without clearPick, so the pick stays while the question is open.
			// handleDialog clears it on success.
			askUpgrade();
			return;
		}
		// Every other label, 返回 included, drops the pick and its menu.
		clearPick();
	}

	/******************************************************/
	private void askUpgrade()
	{
		Player hero = heroes[0];
		// tryAdvance reads levelTable[weaponLevel - 1]; the weapon's level runs 1 to 4.
		if(hero.weapon < 0 || hero.weaponLevel < 1)
		{
			addMessage(-1, "请先装备武器", 20, 0, null);
			return;
		}
		// weaponLevel is the table row plus one, so a level equal to the table length has no next
		// row.
		if(hero.weaponLevel >= hero.levelTable.length)
		{
			addMessage(-1, "武器已强化到最高级", 20, 0, null);
			return;
		}
		int[] need = hero.levelTable[hero.weaponLevel - 1];
		// need holds counts of items 15 and 16, a third item 16 + need[2] with count need[3], and
		// gold need[4]. Type 1 draws the question on skillBack.
		addMessage(UPGRADE_DIALOG, "强化" + itemName(hero.weapon) + "到" + (hero.weaponLevel + 1) + "级需要：\n"
				+ itemName(15) + "x" + need[0] + " " + itemName(16) + "x" + need[1] + " " + itemName(16 + need[2]) + "x" + need[3]
				+ "\n金币" + need[4] + "，是否强化？", -1, 1, null);
	}

	/******************************************************/
	private ClickableItem gridAt(float y)
	{
		for(int g = 0; g < grids.length; g ++)
		{
			// Returns the first grid whose vertical span holds y, or null outside all of them.
			if(y >= grids[g].getOriginY() && y <= grids[g].getOriginY() + grids[g].getTotalHeight())
				return grids[g];
		}
		return null;
	}

	/******************************************************/
	private static void drawMenu(SelectMenu menu)
	{
		for(int i = 0; i < menu.labels.length; i ++)
		{
			Rect r = TouchInput.getFrameRect(menu.codes[i + 1]);
			BaseDraw.drawNinePatch(rectFrames[0], r.left, r.top, r.right, r.bottom, 0xffe8d5a8);
			BaseDraw.setDrawColor(0xff3a2410);
			// The centring treats r.right and r.bottom as width and height. An 80-wide label in a
			// 200-wide frame at left 100 starts at 100 + 60.
			BaseDraw.drawText(menu.labels[i], r.left + (r.right - (int)ScrollingText.measureText(menu.labels[i])) / 2, r.top + (r.bottom - BaseDraw.lineHeight) / 2);
		}
	}

	/******************************************************/
	public static void drawCentered(String text, int y)
	{
		// Centred horizontally only; y is the caller's.
		BaseDraw.drawText(text, (BaseDraw.screenWidth - (int)ScrollingText.measureText(text)) / 2, y);
	}

	/******************************************************/
	private static void drawHero()
	{
		Player hero = heroes[0];
		BaseDraw.drawBitmap(portrait, 40, 60);
		int x = 270, y = 80, step = BaseDraw.lineHeight + 14;
		// rank is -1 until the first level
		int rank = hero.getRoleRank();
		BaseDraw.setDrawColor(0xffffffff);
		BaseDraw.drawText(hero.roleName, x, y);
		BaseDraw.drawText("等级：" + hero.getRoleLevel(), x, y + step);
		BaseDraw.drawText("经验：" + hero.getRoleExp() + "/" + hero.getRoleExpForNextLevel(), x, y + step * 2);
		// Any rank outside the table, such as -1, shows 无.
		BaseDraw.drawText("军衔：" + (rank >= 0 && rank < MilitaryRanks.rankNames.length ? MilitaryRanks.rankNames[rank] : "无"), x, y + step * 3);
		BaseDraw.drawText("金币：" + hero.getGold(), x, y + step * 4);
	}

	/******************************************************/
	private void drawBag()
	{
		Player hero = heroes[0];
		BaseDraw.setDrawColor(0xffffffff);
		BaseDraw.drawText("背包", 20, 12);
		BaseDraw.drawText("金币：" + hero.getGold(), 200, 12);
		for(int g = 0; g < grids.length; g ++)
		{
			BaseDraw.setDrawColor(0xffffffff);
			BaseDraw.drawText(GRID_NAMES[g], 20, GRID_Y + g * GRID_ROW + (CELL_H - BaseDraw.lineHeight) / 2);
			grids[g].draw(BaseDraw.canvas);
		}

		BaseDraw.setDrawColor(0xffffffff);
		// The equipment line sits under the last grid, at 50 + 90 * 3 = 320.
		int y = GRID_Y + GRID_ROW * grids.length;
		BaseDraw.drawText("装备：" + itemName(hero.getGearId()), 20, y);
		BaseDraw.drawText("副装备：" + itemName(hero.getSecondGearId()), 220, y);
		// The level is appended only when a weapon is equipped.
		BaseDraw.drawText("武器：" + itemName(hero.weapon) + (hero.weapon >= 0 ? " " + hero.weaponLevel + "级" : ""), 440, y);

		if(infoPanel != null)
		{
			infoPanel.draw();
			BaseDraw.setDrawColor(0xff000000);
			// The picked name is drawn at the panel's current top-left, so it moves with the
			// slide.
			BaseDraw.drawText(pickedName, infoPanel.bounds.left, infoPanel.bounds.top + BaseDraw.lineHeight / 2);
		}
		// Matches currentMenu's choice, so the buttons drawn are the ones taking input.
		drawMenu(itemMenu != null ? itemMenu : backMenu);
	}
}
