package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest
{
	/**
	 * All tests share one game left on the title, so each must return there, as the After check
	 * requires. The selected row carries over between tests.
	 */
	@BeforeClass
	public static void title()
	{
		toTitle();
	}

	@After
	public void backOnTheTitle()
	{
		assertTrue(game.titleMenu.visible);
	}

	private static void open(int row)
	{
		assertTrue(game.titleMenu.visible);
		// DOWN wraps from the last row to the first, so this loop ends whatever row an earlier
		// test left selected.
		while (TitleMenu.selected != row)
		{
			key(DOWN);
		}
		key(FIRE);
		assertFalse(game.titleMenu.visible);
	}

	@Test
	public void upAndDownMoveAndWrap()
	{
		while (TitleMenu.selected != 0)
		{
			key(UP);
		}
		// From row 0, UP wraps to the last row, 5, so the menu has six rows.
		key(UP);
		assertEquals(5, TitleMenu.selected);
		key(DOWN);
		assertEquals(0, TitleMenu.selected);
		key(DOWN);
		assertEquals(1, TitleMenu.selected);
		assertEquals("a released key is not read again", 3, game.state);
	}

	@Test
	public void helpScrollsWithinItsTextAndGoesBack()
	{
		open(3);
		HelpScene help = game.helpScene;
		assertTrue(help.visible);
		int view = GameCanvasBase.screenHeight - 90;
		assertTrue("the help text is longer than its box", help.contentHeight > view);
		hold(DOWN, 400);
		int scrolled = help.scrollY;
		assertTrue(scrolled > 0);
		sleep(300);
		assertEquals("scrolling stops with the key", scrolled, help.scrollY);
		hold(DOWN, 6000);
		// The end check lets the last scroll step overshoot the exact end by up to 8 pixels.
		assertTrue("down stops at the end of the text", help.scrollY + view >= help.contentHeight && help.scrollY <= help.contentHeight - view + 8);
		hold(UP, 8000);
		assertEquals("up stops at the top", 0, help.scrollY);
		key(SOFT_R);
		assertFalse(help.visible);
		assertTrue(game.titleMenu.visible);
	}

	@Test
	public void aboutFitsItsBoxAndGoesBack()
	{
		open(4);
		AboutScene about = game.aboutScene;
		assertTrue(about.visible);
		assertTrue(about.contentHeight < GameCanvasBase.screenHeight - 90);
		hold(DOWN, 500);
		assertEquals("text that fits does not scroll", 0, about.scrollY);
		key(SOFT_R);
		assertFalse(about.visible);
		assertTrue(game.titleMenu.visible);
	}

	@Test
	public void soundMenuTurnsTheMusicOnAndOff()
	{
		open(2);
		assertTrue(game.musicMenu.visible);
		assertEquals("the off row is chosen while the music is off", 1, MusicMenu.selected);
		key(UP);
		key(FIRE);
		assertTrue(game.soundEnabled);
		assertEquals(Player.STARTED, game.player.getState());
		assertTrue(game.titleMenu.visible);

		open(2);
		assertEquals("the on row while it plays", 0, MusicMenu.selected);
		key(DOWN);
		key(FIRE);
		assertFalse(game.soundEnabled);
		// Any player state other than STARTED passes here.
		assertTrue(game.player.getState() != Player.STARTED);

		open(2);
		key(SOFT_R);
		assertFalse("going back leaves the music as it is", game.soundEnabled);
		assertFalse(game.musicMenu.visible);
	}
}
