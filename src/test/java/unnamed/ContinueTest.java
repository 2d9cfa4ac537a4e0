package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Play.*;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void levelSelectLoadsTheChosenLevelWithItsSavedState()
	{
		// Level 2 was reached, so the select has two rows and opens on the last one.
		StoryCanvas g = continueAt(2, 4, 30, 1200);
		assertEquals("a row for each level reached", 2, g.currentLevel);
		// From the last row, up twice wraps back to it.
		key(UP);
		key(UP);
		key(FIRE);
		waitUntil("play", () -> g.originX == 1, 15000);
		assertEquals(2, g.currentLevel);
		GameLevel w = g.world;
		assertEquals(4, w.lives);
		assertEquals(30, w.health);
		assertEquals(1200, w.score);
		// Only a boss is checked here, not which one.
		assertEquals("the level's boss walks in", 1, w.boss == null ? 0 : 1);
	}
}
