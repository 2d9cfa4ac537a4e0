package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InGameTest
{
	@BeforeClass
	public static void title()
	{
		// The sms connector goes in before the game starts, and every test in this class shares
		// the one running game.
		acceptSms();
		toTitle();
	}

	/** Each test starts in level 1, after its intro. */
	@Before
	public void playing()
	{
		// A test that leaves the game on the title makes the next one start a new game; one left
		// in play goes on from there.
		if (game.state == 3)
		{
			newGame();
			pageLevelOneIntro();
		}
		assertEquals(1, game.originX);
	}

	/** The left soft key opens the in-game menu over the paused game. */
	private static OptionsScene openMenu()
	{
		key(SOFT_L);
		assertEquals(2, game.originX);
		assertTrue(game.inGameMenu.visible);
		return game.inGameMenu;
	}

	private static void choose(OptionsScene menu, int row)
	{
		while (menu.cursor != row)
		{
			key(DOWN);
		}
		key(FIRE);
	}

	@Test
	public void pauseOverlayShowsWhileHiddenAndConfirmResumes()
	{
		int x = game.world.posX;
		// Hiding and showing the canvas pauses play and shows the overlay, originX 4.
		onEventThread(() -> game.hideNotify());
		onEventThread(() -> game.showNotify());
		waitUntil("the pause overlay", () -> game.originX == 4, 1000);
		Image shot = Image.createImage(GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
		game.paintGame(shot.getGraphics(), 0);
		int[] px = new int[1];
		// Column 0 in the middle of the 24 px pause bar: on a 320-row screen that is row 148.
		shot.getRGB(px, 0, 1, 0, (GameCanvasBase.screenHeight - 24) / 2, 1, 1);
		assertEquals("the pause bar is drawn", 0xFF0000, px[0] & 0xFFFFFF);
		down(RIGHT);
		sleep(400);
		up(RIGHT);
		assertEquals("the game stands still while paused", x, game.world.posX);
		key(FIRE);
		assertEquals(1, game.originX);
		hold(RIGHT, 400);
		assertTrue("play goes on", game.world.posX > x);
	}

	@Test
	public void menuSoundEntryTurnsTheMusicOnAndOff()
	{
		OptionsScene menu = openMenu();
		choose(menu, 2);
		assertEquals(1, menu.mode);
		// Music row 0 turns the music on.
		while (menu.musicCursor != 0)
		{
			key(UP);
		}
		key(FIRE);
		assertTrue(game.soundEnabled);
		assertEquals(Player.STARTED, game.player.getState());
		assertEquals(0, menu.mode);
		choose(menu, 2);
		assertEquals("the cursor starts on the row that keeps the music on", 0, menu.musicCursor);
		key(DOWN);
		key(FIRE);
		assertFalse(game.soundEnabled);
		choose(menu, 0);
		assertEquals(1, game.originX);
	}

	@Test
	public void menuResumesRestartsTheLevelAndGoesBackToTheTitle()
	{
		GameLevel w = game.world;
		// Word 0 of entry 7 on the default node carries 0x40000000 while the game's timers are
		// held; word 2 must come back unchanged on resume.
		int[] paused = game.defaultNode.table[7].clone();
		OptionsScene menu = openMenu();
		assertTrue("the game's timers are held", (game.defaultNode.table[7][0] & 0x40000000) != 0);
		choose(menu, 0);
		assertEquals(1, game.originX);
		assertFalse(menu.visible);
		assertEquals(0, game.defaultNode.table[7][0] & 0x40000000);
		assertEquals(paused[2], game.defaultNode.table[7][2]);

		hold(RIGHT, 600);
		int walked = w.posX;
		assertTrue(walked > 60);
		choose(openMenu(), 1);
		// The restart is seen either on the loading screen or, if that has passed, as Jack back
		// left of where he stood.
		waitUntil("the level to load again", () -> game.playScreen.state == 2 || game.originX == 1 && w.posX < walked, 2000);
		waitUntil("play", () -> game.originX == 1, 15000);
		assertEquals(1, game.currentLevel);
		assertTrue("Jack is back at the start", w.posX < walked);
		pageLevelOneIntro();

		menu = openMenu();
		// Row 3 asks yes or no: the right soft key goes back to the menu and the left one goes to
		// the title.
		choose(menu, 3);
		assertEquals("the yes/no question", 3, menu.mode);
		key(SOFT_R);
		assertEquals(0, menu.mode);
		assertEquals(2, game.originX);
		choose(menu, 3);
		key(SOFT_L);
		assertEquals(3, game.state);
		assertTrue(game.titleMenu.visible);
		assertFalse(menu.visible);
	}
}
