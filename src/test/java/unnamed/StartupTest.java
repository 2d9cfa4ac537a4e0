package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void logosMusicQuestionSplashThenTitle()
	{
		// State 1 covers the logos and the music question, state 2 the splash, and state 3 the
		// title menu.
		StoryCanvas g = start();
		assertEquals(1, g.state);
		waitUntil("the first logo", () -> g.menuScene.fadeFrames >= GameCanvasBase.logoFrames, 5000);
		waitUntil("the music question", () -> g.menuScene.promptFrames >= 30, 5000);
		// Waiting past the prompt shows that the question holds until a key answers it.
		sleep(300);
		assertEquals("the question waits for its answer", 1, g.state);
		assertFalse(g.soundEnabled);

		key(SOFT_L);
		waitUntil("the splash", () -> g.state == 2, 1000);
		assertTrue(g.soundEnabled);
		assertEquals(Player.STARTED, g.player.getState());
		assertNotNull(g.splashScreen);

		waitUntil("the title menu", () -> g.state == 3 && g.titleMenu.visible, 15000);
		assertTrue("the splash animates its frames before it leaves", g.splashScreen == null);
		assertEquals(0, TitleMenu.selected);
		assertEquals("the music stays on", Player.STARTED, g.player.getState());
		assertTrue(g.world != null && g.playScreen != null && g.helpScene != null && g.aboutScene != null);
	}
}
