package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Test;

public class LevelTest
{
	@Test
	public void walkFightBreakACrateAndReachLevelTwo()
	{
		// The third record sets the lives a new game starts with.
		GameLevel w = levelOne(3);
		StoryCanvas g = game;
		assertEquals(3, w.lives);

		// The first group holds the screen until it is beaten.
		int x = w.posX;
		hold(RIGHT, 300);
		assertTrue(w.posX > x);
		waitUntil("the first group", () -> w.scrollLocked, 1000);
		hold(RIGHT, 2000);
		assertEquals("the map stays while a group holds the screen", 0, w.tileMap.offsetX);
		waitUntil("an enemy knocked down", () -> {
			fightStep();
			for (int e = 0; e < 5; e++)
			{
				if (w.enemyKnockedDown[e])
				{
					return true;
				}
			}
			return false;
		}, 60000);
		beatGroup();
		assertEquals(1, w.groupIndex);

		// Walking right scrolls the map; the crate comes into view and breaks.
		while (!w.bonusVisible[0])
		{
			hold(RIGHT, 200);
		}
		assertTrue(w.tileMap.offsetX < 0);
		waitUntil("the crate to break", () -> {
			// A punch reaches a crate whose base is level with Jack's feet.
			int dy = w.bonusY[0] - 34 - w.posY;
			int dx = w.bonusX[0] - 30 - w.posX;
			if (Math.abs(dy) > 6)
			{
				hold(dy > 0 ? DOWN : UP, 60);
			}
			else if (Math.abs(dx) > 8)
			{
				hold(dx > 0 ? RIGHT : LEFT, 60);
			}
			else
			{
				// If Jack faces left, the first press turns him right; the punch comes on a later
				// pass.
				key(w.facingRight ? FIRE : RIGHT);
			}
			return w.bonusTaken[0];
		}, 30000);
		waitUntil("its drop", () -> w.bonusDropActive[0], 3000);
		// Health is set to 40 so a health drop shows as 48; a score drop shows as 400 more points.
		w.health = 40;
		int score = w.score;
		waitUntil("the drop to be picked up", () -> {
			hold(w.posX < w.bonusDropX[0] ? RIGHT : LEFT, 100);
			return !w.bonusDropActive[0];
		}, 10000);
		assertTrue(w.bonusKind[0] == 0 ? w.health == 48 : w.score == score + 400);

		// The second group, then the map's end and level 2.
		waitUntil("the second group", () -> {
			hold(RIGHT, 200);
			return w.scrollLocked;
		}, 20000);
		beatGroup();
		waitUntil("level 2", () -> {
			hold(RIGHT, 200);
			return g.currentLevel == 2;
		}, 20000);
		assertEquals(3, g.originX);
		g.progressStore.open();
		g.progressStore.load();
		g.progressStore.close();
		// values[0] is the level reached; lives for level n sit at 1 + (n - 1) * 3, which is 4 for
		// level 2.
		assertEquals("progress is saved for level 2", 2, g.progressStore.values[0]);
		assertEquals(w.lives, g.progressStore.values[4]);
		waitUntil("level 2 to be played", () -> g.originX == 1, 15000);
		assertFalse(w.scrollLocked);
		// Within 12 px of x 18.
		assertEquals(18, w.posX, 12);
	}
}
