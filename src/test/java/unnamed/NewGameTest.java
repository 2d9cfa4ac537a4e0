package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void paidNewGameRunsTheCrawlLoadsAndPlaysLevelOne()
	{
		List<String> sent = acceptSms();
		StoryCanvas g = toTitle();
		key(FIRE);
		waitUntil("the first panel", () -> StoryCanvas.fightIndex == 1, 2000);
		pay("first", 2);
		// The first panel takes two messages, each sent to the same address with the same text.
		assertEquals(Arrays.asList("sms://106698812 89174016P007000", "sms://106698812 89174016P007000"), sent);

		assertEquals(3, g.originX);
		assertEquals("the story crawl", 0, g.playScreen.state);
		ScrollingText crawl = g.playScreen.textBox;
		assertTrue(crawl.contentHeight > 0);
		// The crawl's scrollY falls as the text rises.
		waitUntil("the text to rise", () -> crawl.scrollY < 40, 8000);
		key(FIRE);
		waitUntil("the loading bar", () -> g.playScreen.state == 2, 1000);
		waitUntil("the fire curtain", () -> g.playScreen.state == 3, 10000);
		// The loading bar is full before the fire curtain comes up.
		assertEquals(100, LoadingBar.progress);
		waitUntil("play", () -> g.originX == 1, 5000);

		GameLevel w = g.world;
		assertEquals(1, g.currentLevel);
		assertTrue(w.visible);
		assertEquals("Jack starts at the map start", 18, w.posX, 12);
		assertEquals(0, w.tileMap.offsetX);

		// The level-1 boss walks in, talks and leaves.
		waitUntil("the boss intro", () -> g.dialogOpen, 10000);
		assertEquals(100, w.boss.originX);
		String first = g.dialog.text.toString();
		assertTrue(first.startsWith("丧彪"));
		key(FIRE);
		// Each FIRE shows the next page.
		assertNotEquals(first, g.dialog.text.toString());
		pageDialog();
		assertTrue(g.dialog.finished);
		waitUntil("the boss to leave", () -> w.boss == null, 10000);
		assertTrue(StoryCanvas.inBattle);
		assertFalse(g.dialogPending);
		assertNull(w.boss);
	}
}
