package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void beatingLevelSixShowsTheCurtainAndFireReturnsToTheTitle()
	{
		StoryCanvas g = continueAt(6, 5, 56, 0);
		key(FIRE);
		waitUntil("level 6", () -> g.originX == 1, 15000);
		pageDialog();
		waitUntil("the fight", () -> !g.dialogPending, 5000);
		// The boss's health is cut to 1.
		beatBoss(1);
		pageDialog();
		waitUntil("the curtain", () -> g.state == 5, 5000);
		assertTrue(g.won);
		// The curtain opens at phase 2 and reaches 1 once its text is shown; FIRE ends it only
		// then.
		assertEquals(2, g.phase);
		waitUntil("its text", () -> g.phase == 1, 5000);
		key(FIRE);
		assertEquals(3, g.state);
		assertTrue(g.titleMenu.visible);
	}
}
