package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Test;

public class LivesTest
{
	@Test
	public void hitsCostALifeAndTheLastOneOpensTheLivesPanel()
	{
		GameLevel w = levelOne(1);
		StoryCanvas g = game;
		assertEquals(1, w.lives);
		waitUntil("the first group", () -> {
			hold(RIGHT, 100);
			return w.scrollLocked;
		}, 5000);

		// Jack stands still with his health nearly gone.
		w.health = 2;
		waitUntil("a life lost", () -> w.lives == 0, 60000);
		// The third record follows the lives left.
		assertEquals(0, SaveThread.readRecord("third"));
		// A lost life brings health back to the full 56.
		waitUntil("Jack back on his feet", () -> w.health == 56, 10000);
		assertFalse(w.hurt);

		w.health = 2;
		// Losing the last life takes the lives to -1 and opens panel 3.
		waitUntil("the lives panel", () -> StoryCanvas.fightIndex == 3, 60000);
		assertEquals(-1, w.lives);
		assertEquals(4, g.originX);
		assertTrue(g.fightThree.visible);

		// Paying sets 2 lives and full health.
		pay("third", 2);
		assertEquals(2, w.lives);
		assertEquals(56, w.health);
		waitUntil("play", () -> g.originX == 1, 2000);
	}
}
