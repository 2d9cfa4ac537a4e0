package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import game.DXMIDlet;

/**
 * Starts the MIDlet in MicroEmulator's headless host and plays it with the keys a player presses,
 * sent on the host's event thread as the device sends them.
 */
final class Play
{
	/**
	 * Key codes as the host's device sends them: arrows -1 to -4, select -5, soft keys -6 and -7.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	static DXMIDlet midlet;
	static StoryCanvas game;

	private Play()
	{
	}

	/** Starts the game; the host keeps the record store in memory, so every start is a first one. */
	static StoryCanvas start()
	{
		// A 240 by 320 device. With the system class loader, the tests and the game share one copy
		// of each class, so the tests can read the game's static fields directly.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "game.DXMIDlet" });
		midlet = (DXMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (StoryCanvas) midlet.canvas;
		return game;
	}

	/** Answers the music question with the given soft key and waits for the title menu. */
	static StoryCanvas answerMusicQuestion(int softKey)
	{
		// The question is answered only once it has been shown for 30 frames.
		waitUntil("the music question", () -> game.menuScene != null && game.menuScene.promptFrames >= 30, 10000);
		key(softKey);
		// The wait covers the loading splash.
		waitUntil("the title menu", () -> game.state == 3 && game.titleMenu.visible, 15000);
		return game;
	}

	/** Starts the game and reaches the title menu with the music off. */
	static StoryCanvas toTitle()
	{
		start();
		return answerMusicQuestion(SOFT_R);
	}

	/**
	 * Lets this test's sends through: the sms scheme gets a connector that accepts every message
	 * and keeps its address and text in the list returned.
	 */
	static List<String> acceptSms()
	{
		// Sends come from the game's threads while the test reads the list, so it is synchronized.
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		final ClassLoader loader = Play.class.getClassLoader();
		ImplFactory.registerGCF("sms", new ConnectorAdapter()
		{
			public Connection open(final String name, int mode, boolean timeouts)
			{
				final String[] text = new String[1];
				// Every call on either proxy returns null apart from newMessage, so a method with
				// a primitive result would throw NullPointerException on unboxing.
				final Object message = Proxy.newProxyInstance(loader, new Class[] { TextMessage.class }, (p, m, a) -> {
					if (m.getName().equals("setPayloadText"))
					{
						text[0] = (String) a[0];
					}
					return null;
				});
				return (Connection) Proxy.newProxyInstance(loader, new Class[] { MessageConnection.class }, (p, m, a) -> {
					if (m.getName().equals("newMessage"))
					{
						return message;
					}
					if (m.getName().equals("send"))
					{
						// Each send is kept as the address, a space, and the payload text.
						sent.add(name + " " + text[0]);
					}
					return null;
				});
			}
		});
		return sent;
	}

	/**
	 * Sends from the panel shown, one message at a time, until its record holds the given value,
	 * then goes on with a key.
	 */
	static void pay(final String record, int value)
	{
		// One left soft key sends one message; each send has 6 s to raise the record before the
		// next.
		while (SaveThread.readRecord(record) < value)
		{
			final int before = SaveThread.readRecord(record);
			key(SOFT_L);
			waitUntil("a message recorded in " + record, () -> SaveThread.readRecord(record) > before, 6000);
		}
		// After the last send, any key goes on and the panel closes.
		key(FIRE);
		waitUntil("the panel to close", () -> StoryCanvas.fightIndex == 0, 2000);
	}

	/**
	 * Starts a new game from the title, pays the first panel through this test's connector if it
	 * is not paid yet, skips the story crawl and waits for level 1 to be played.
	 */
	static StoryCanvas newGame()
	{
		key(FIRE);
		waitUntil("the game", () -> game.state == 4, 2000);
		// The first panel opens only while the full game is unpaid.
		if (StoryCanvas.fightIndex == 1)
		{
			pay("first", 2);
		}
		// FIRE skips the crawl.
		waitUntil("the story crawl", () -> game.originX == 3 && game.playScreen.state == 0, 2000);
		key(FIRE);
		waitUntil("level 1", () -> game.originX == 1, 15000);
		return game;
	}

	/** Pages the open dialog to its end. */
	static void pageDialog()
	{
		waitUntil("the dialog", () -> game.dialogOpen, 20000);
		// FIRE is pressed once for each poll until the dialog closes.
		waitUntil("the dialog's end", () -> {
			key(FIRE);
			return !game.dialogOpen;
		}, 20000);
	}

	/** Pages level 1's intro dialog and waits for its boss to leave. */
	static void pageLevelOneIntro()
	{
		pageDialog();
		waitUntil("the boss to leave", () -> game.world.boss == null && !game.dialogPending, 10000);
	}

	/**
	 * Saves progress up to the given level with the given lives, health and score on it, then
	 * continues from the title, paying the first panel, up to the level select.
	 */
	static StoryCanvas continueAt(int level, int lives, int health, int score)
	{
		acceptSms();
		start();
		RecordManager progress = new RecordManager("progress");
		progress.open();
		progress.values[0] = level;
		// Three values per level after values[0]: lives, health and score. Level 2 uses 4, 5 and
		// 6.
		progress.values[1 + (level - 1) * 3] = lives;
		progress.values[2 + (level - 1) * 3] = health;
		progress.values[3 + (level - 1) * 3] = score;
		progress.save();
		progress.close();
		answerMusicQuestion(SOFT_R);
		// DOWN moves to the continue row.
		key(DOWN);
		key(FIRE);
		waitUntil("the first panel", () -> StoryCanvas.fightIndex == 1, 2000);
		pay("first", 2);
		waitUntil("the level select", () -> game.originX == 3 && game.playScreen.state == 1, 2000);
		return game;
	}

	/**
	 * Starts a new game with the given lives from the title, paying through this test's
	 * connector, and plays level 1 up to the end of its intro.
	 */
	static GameLevel levelOne(int lives)
	{
		acceptSms();
		toTitle();
		SaveThread.saveRecord("third", lives);
		newGame();
		pageLevelOneIntro();
		return game.world;
	}

	/**
	 * One step against a foe dx to the right of Jack whose ground is dy below his: line up with
	 * it, walk up to it, face it and punch.
	 */
	static void closeInAndPunch(int dx, int dy)
	{
		// Line up in depth to within 4 px first, then close to within 40 px, then face the foe and
		// punch.
		if (Math.abs(dy) > 4)
		{
			hold(dy > 0 ? DOWN : UP, 80);
		}
		else if (Math.abs(dx) > 40)
		{
			hold(dx > 0 ? RIGHT : LEFT, 100);
		}
		else
		{
			if ((dx > 0) != game.world.facingRight)
			{
				key(dx > 0 ? RIGHT : LEFT);
			}
			key(FIRE);
		}
	}

	/** One step against the nearest enemy; false when no enemy is left on screen. */
	static boolean fightStep()
	{
		GameLevel w = game.world;
		int target = -1;
		for (int e = 0; e < 5; e++)
		{
			if (w.enemyActive[e] && !w.enemyDying[e] && (target < 0 || Math.abs(w.enemyX[e] - w.posX) < Math.abs(w.enemyX[target] - w.posX)))
			{
				target = e;
			}
		}
		if (target < 0)
		{
			return false;
		}
		// The enemy's feet: its top plus its frame height, compared with the bottom of Jack's box.
		int feet = w.enemyY[target] + w.enemySprites[w.typeSlots[w.enemyKind[target]]].frameHeight;
		closeInAndPunch(w.enemyX[target] - w.posX, feet - (w.posY + w.jackBox.height));
		return true;
	}

	/** Fights the level's boss, its health first cut down to the given value, until it is beaten. */
	static void beatBoss(int health)
	{
		final GameLevel w = game.world;
		final SpriteLayer boss = w.boss;
		// Only maxHealth is cut.
		boss.maxHealth = health;
		waitUntil("the boss to be beaten", () -> {
			closeInAndPunch(boss.originX - w.posX, w.bossBaseY - w.posY);
			return !boss.showHealthBar;
		}, 90000);
	}

	/** Fights until the enemy group on screen is beaten. */
	static void beatGroup()
	{
		// A group is beaten once no enemy is left to fight and the screen scrolls again.
		waitUntil("the group to be beaten", () -> !fightStep() && !game.world.scrollLocked, 120000);
	}

	static void onEventThread(Runnable r)
	{
		// callSerially only queues r, so down and up return before the key is handled; key and
		// hold sleep after them.
		Display.getDisplay(midlet).callSerially(r);
	}

	/**
	 * A press lasts 150 ms, several 50 ms frames, so the game sees the key held.
	 */
	static void key(int code)
	{
		down(code);
		sleep(150);
		up(code);
		sleep(50);
	}

	static void down(final int code)
	{
		onEventThread(() -> game.keyPressed(code));
	}

	static void up(final int code)
	{
		onEventThread(() -> game.keyReleased(code));
	}

	/** Holds a key down for the given time. */
	static void hold(int code, long ms)
	{
		down(code);
		sleep(ms);
		up(code);
		sleep(50);
	}

	/**
	 * Polls every 20 ms, and the condition may itself press keys. fail throws an AssertionError,
	 * which is an Error, so the catch below does not wrap it; only exceptions from the condition
	 * are wrapped.
	 */
	static void waitUntil(String what, Callable<Boolean> condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					fail("timed out waiting for " + what);
				}
				sleep(20);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
}
