package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas every screen is shown on. state picks the screen: 1 the start-up logos and the music
 * question, 2 the loading splash, 3 the title menu with the sound menu, help and about, 4 play,
 * drawn by paintGame, and 5 the ending curtain, drawn by paintExit. The screens of the state shown
 * are the only nodes in layer 0. A repeating timer on the default node repaints every frame; its
 * other timer ids go to onAction.
 */
public abstract class GameCanvasBase extends BaseCanvas
{

	/**
	 * Set by the constructor and static, so they hold the size of the last canvas built; other
	 * classes and the tests read them without a reference to it.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Frames the first start-up logo is shown for.
	 */
	public static int logoFrames = 40;
	public static int soundMode = 0;
	/**
	 * The texts of the three purchase panels: the full game, play past level 3, and new lives.
	 */
	public static String[] hintTexts = {
			"开启完整游戏\n发送2条短信即可开启完整游戏，继续依娜的冒险。\n发送成功后按任意键继续游戏。\n左软键：发送短信\n右软键：返回主菜单",
			"继续闯关\n发送1条短信即可进入后面的关卡。\n发送成功后按任意键继续游戏。\n左软键：发送短信\n右软键：返回主菜单",
			"购买生命\n发送1条短信即可满血复活，并获得2条生命。\n发送成功后按任意键继续游戏。\n左软键：发送短信\n右软键：返回主菜单" };
	/**
	 * Timer id 1 on the default node is taken by the frame repaint; updateDefault sends every
	 * other id to onAction, so a subclass must not use 1 for its own timer there.
	 */
	private static final int FRAME_TIMER = 1;
	/**
	 * Milliseconds between repaints: 50 ms gives about 20 frames a second.
	 */
	private static final int FRAME_TIME = 50;

	public int originX;
	public int state;
	public RecordManager progressStore = new RecordManager("progress");
	public boolean soundEnabled;
	public Player player = null;
	public Image backgroundImage = null;
	public Image runner1Image = null;
	public Image runner2Image = null;
	public Image shadow1Image = null;
	public Image shadow2Image = null;
	public Image token1Image = null;
	public Image token2Image = null;
	public Image barrelImage = null;
	public MenuScene menuScene = null;
	public SplashScreen splashScreen = null;
	public TitleMenu titleMenu = null;
	public MusicMenu musicMenu = null;
	public HelpScene helpScene = null;
	public AboutScene aboutScene = null;

	public GameCanvasBase(MIDlet m)
	{
		super(m);
		screenWidth = getWidth();
		screenHeight = getHeight();
		menuScene = new MenuScene(this);
		menuScene.start();
		setState(1);
		schedule(null, FRAME_TIMER, FRAME_TIME);
	}

	public abstract void onLoad();

	/**
	 * Starts a game: a new one, or the saved one when progressStore.dirty is set.
	 */
	public abstract void update();

	public abstract void onAction(int id);

	public abstract void paintGame(Graphics g, int layer);

	public abstract void paintExit(Graphics g);

	public abstract void onPauseKey(int keyCode);

	public abstract void onKeyRelease(int keyCode);

	public abstract void onExitKey();

	public void setState(int s)
	{
		state = s;
		// Layer 0 is emptied by always removing its first entry, which relies on removeFromLayer
		// moving the later entries down.
		while (layerCounts[0] > 0)
		{
			removeFromLayer(layers[0][0], 0);
		}
		switch (s)
		{
		case 1:
			addToLayer(menuScene, 0);
			break;
		case 2:
			// From state 2 on, menuScene is null, so code that reads it must check for null first.
			menuScene = null;
			backgroundImage = loadArt("background.png");
			runner1Image = loadArt("runner1.png");
			runner2Image = loadArt("runner2.png");
			shadow1Image = loadArt("shadow1.png");
			shadow2Image = loadArt("shadow2.png");
			token1Image = loadArt("token1.png");
			token2Image = loadArt("token2.png");
			barrelImage = loadArt("barrel.png");
			splashScreen = new SplashScreen(this);
			addToLayer(splashScreen, 0);
			new Thread(splashScreen).start();
			break;
		case 3:
			splashScreen = null;
			// initScenes, initHelp and initAbout must have run before state 3, or the
			// titleMenu.load() call and the adds below get null screens.
			titleMenu.load();
			addToLayer(titleMenu, 0);
			addToLayer(musicMenu, 0);
			addToLayer(helpScene, 0);
			addToLayer(aboutScene, 0);
			break;
		default:
			// As in schedule(null, ...), null is passed here in place of a node; renderDefault
			// paints states 4 and 5.
			addToLayer(null, 0);
			break;
		}
	}

	/**
	 * Loads an image under tBAA/ and calls releaseImage on the same path right away; the canvas
	 * fields keep the images returned.
	 */
	private static Image loadArt(String name)
	{
		Image image = ImageCache.loadImage("tBAA/" + name);
		ImageCache.releaseImage("tBAA/" + name);
		return image;
	}

	public void initScenes()
	{
		titleMenu = new TitleMenu(this);
		musicMenu = new MusicMenu(this);
	}

	public void initHelp()
	{
		helpScene = new HelpScene(this);
	}

	public void initAbout()
	{
		aboutScene = new AboutScene(this);
	}

	/**
	 * Title menu rows: new game, continue, sound, help, about and exit.
	 */
	public void handleMenuCommand(int row)
	{
		switch (row)
		{
		case 0:
			startGame(false);
			break;
		case 1:
			// Continue needs saved progress; without it a new game starts.
			progressStore.open();
			boolean saved = !progressStore.isEmpty();
			progressStore.close();
			startGame(saved);
			break;
		case 2:
			titleMenu.hide();
			musicMenu.show();
			break;
		case 3:
			titleMenu.hide();
			helpScene.show();
			break;
		case 4:
			titleMenu.hide();
			aboutScene.show();
			break;
		case 5:
			// Under MIDP, notifyDestroyed does not call destroyApp, so the player is closed here
			// before the MIDlet ends.
			if (player != null)
			{
				player.close();
			}
			midlet.notifyDestroyed();
			break;
		}
	}

	/**
	 * setState(4) runs first so the title screens leave layer 0, and dirty is set before update(),
	 * which reads it.
	 */
	private void startGame(boolean saved)
	{
		titleMenu.hide();
		setState(4);
		progressStore.dirty = saved;
		update();
	}

	public void setSoundEnabled(boolean on)
	{
		// Turning sound on replays the music from its start. Turning it off only stops the player
		// and keeps it for the next time.
		soundEnabled = on;
		if (on)
		{
			restartMusic();
		}
		else if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the background music from its start, looping, while sound is on.
	 */
	public void restartMusic()
	{
		try
		{
			if (player == null)
			{
				// The player is built once, on first use; a loop count of -1 repeats the music
				// until it is stopped.
				player = Manager.createPlayer(getClass().getResourceAsStream("/res/other/music.mid"), "audio/midi");
				player.setLoopCount(-1);
				player.realize();
			}
			// The player is stopped and rewound on every call, so the music always starts at 0 and
			// plays only when soundEnabled is set.
			player.stop();
			player.setMediaTime(0);
			if (soundEnabled)
			{
				player.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void renderDefault(Graphics g, int layer)
	{
		// Other states draw nothing here; their screens sit in layer 0.
		if (state == 4)
		{
			paintGame(g, layer);
		}
		else if (state == 5)
		{
			paintExit(g);
		}
	}

	public void updateDefault(int id, int tick)
	{
		if (id == FRAME_TIMER)
		{
			repaint();
		}
		else
		{
			onAction(id);
		}
	}

	public void keyPressed(int keyCode)
	{
		super.keyPressed(keyCode);
		// In states 1 and 2 the key reaches only super.keyPressed.
		if (state == 3)
		{
			titleMenu.update();
			musicMenu.update();
		}
		else if (state == 4)
		{
			onPauseKey(keyCode);
		}
		else if (state == 5)
		{
			onExitKey();
		}
	}

	public void keyReleased(int keyCode)
	{
		super.keyReleased(keyCode);
		if (state == 4)
		{
			onKeyRelease(keyCode);
		}
		else
		{
			// Outside play a screen reads a key only while it is held, so no direction bit
			// outlives its key.
			keyState = 0;
		}
	}
}
