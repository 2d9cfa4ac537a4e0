package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The host sends no message, so every purchase is refused. */
public class PurchaseTest
{
	/**
	 * Every test in this class starts from the title in the one shared game.
	 */
	@BeforeClass
	public static void title()
	{
		toTitle();
	}

	private static void openFirstPanel()
	{
		key(FIRE);
		waitUntil("the first panel", () -> StoryCanvas.fightIndex == 1, 2000);
		assertEquals(4, game.originX);
		assertTrue(game.fightOne.visible);
	}

	@Test
	public void refusedSendShowsTheFailureAndGoesBackToTheTitle()
	{
		openFirstPanel();
		key(SOFT_L);
		// The failure shows while the panel is still open; after 10 failed tries the game goes
		// back to the title.
		waitUntil("the failure", () -> SaveThread.initialized == 2 && game.fightOne.visible, 2000);
		waitUntil("the title", () -> game.state == 3 && game.titleMenu.visible, 4000);
		assertEquals(10, SmsPanel.failCount);
		assertFalse(game.fightOne.visible);
		assertEquals(0, StoryCanvas.fightIndex);
		// A refused purchase records nothing.
		assertEquals("no purchase is recorded", 0, SaveThread.readRecord("first"));
		assertEquals(0, StoryCanvas.winCount);
	}

	@Test
	public void rightSoftKeyGoesBackToTheTitle()
	{
		openFirstPanel();
		key(SOFT_R);
		assertEquals(3, game.state);
		assertTrue(game.titleMenu.visible);
		assertFalse(game.fightOne.visible);
		assertEquals(0, StoryCanvas.fightIndex);
		assertEquals(0, SaveThread.readRecord("first"));
	}
}
