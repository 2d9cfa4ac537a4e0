package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import org.junit.Test;

public class BossTest
{
	@Test
	public void levelTwoBossIsBeatenTalksAndLeadsToLevelThree()
	{
		// Level 2 with 5 lives and 56 health. The level select opens on its last row, so FIRE
		// picks level 2.
		StoryCanvas g = continueAt(2, 5, 56, 0);
		key(FIRE);
		waitUntil("play", () -> g.originX == 1, 15000);
		GameLevel w = g.world;
		pageDialog();
		assertTrue(StoryCanvas.inBattle);
		waitUntil("the fight", () -> !g.dialogPending, 5000);
		assertTrue(w.boss.showHealthBar);
		// The boss's health is cut to 3 so a few punches beat it.
		beatBoss(3);
		waitUntil("its closing dialog", () -> g.dialogOpen, 5000);
		assertFalse(StoryCanvas.inBattle);
		assertTrue(g.dialog.text.toString().startsWith("丧彪"));
		pageDialog();
		waitUntil("level 3", () -> g.currentLevel == 3, 5000);
		waitUntil("level 3 to be played", () -> g.originX == 1, 15000);
		// The same GameLevel object plays every level, so w now shows level 3.
		assertTrue("level 3 has no boss", w.boss == null);
	}
}
