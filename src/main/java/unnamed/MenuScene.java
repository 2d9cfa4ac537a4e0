/*
 * Plays the opening sequence. After start(), it draws a logo on white for logoFrames draw calls,
 * then a second image for 30 draw calls, then asks whether to turn on music. The left soft key
 * enables sound and the right disables it; either releases both images from ImageCache and
 * switches the game to state 2. Each draw() advances the sequence by one painted frame, since
 * update() does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene extends DialogBox
{

	/**
	 * Static values compared with state to pick the current step.
	 */
	public static int fadeInState = 0;
	public static int promptState = 1;
	public GameCanvasBase game;
	public Image logoImage;
	public Image promptImage;
	private int state;
	public int fadeFrames;
	public int promptFrames;

	public MenuScene(GameCanvasBase game)
	{
		this.game = game;
		logoImage = ImageCache.loadImage("tBAA/monternet.png");
		promptImage = ImageCache.loadImage("tBAA/baibaoxiang.png");
	}

	public final void start()
	{
		visible = true;
		game.restartMusic();
		state = fadeInState;
		fadeFrames = 0;
		promptFrames = 0;
	}

	public final void update(int id, int tick)
	{

	}

	private void unloadImages()
	{
		ImageCache.releaseImage("tBAA/monternet.png");
		ImageCache.releaseImage("tBAA/baibaoxiang.png");
		logoImage = null;
		promptImage = null;
	}

	public final void draw(Graphics g, int layer)
	{
		if (!visible)
		{
			return;
		}
		if (state == fadeInState)
		{
			// The logo is shown for GameCanvasBase.logoFrames frames, one per draw call, and then the
			// screen moves to the prompt.
			if (fadeFrames < GameCanvasBase.logoFrames)
			{
				g.setColor(0xffffff);
				g.setClip(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
				g.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
				g.drawImage(logoImage, GameCanvasBase.screenWidth / 2,
						GameCanvasBase.screenHeight / 2, Graphics.VCENTER
								| Graphics.HCENTER);
				fadeFrames++;
			}
			else
			{
				// The frame that switches steps draws nothing; the second image appears from the
				// next frame.
				state = promptState;
			}
		}
		else if (state == promptState)
		{
			if (promptFrames < 30)
			{
				g.setColor(0xffffff);
				g.setClip(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
				g.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
				g.drawImage(promptImage, GameCanvasBase.screenWidth / 2,
						GameCanvasBase.screenHeight / 2, Graphics.VCENTER
								| Graphics.HCENTER);
				promptFrames++;
			}
			else
			{
				// This step draws no white fill, so it appears over whatever the last frame left.
				g.setColor(0);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// Centers the seven-character question by taking each character as wide as one
				// full-width glyph. It sits two font heights above the bottom, leaving a row for
				// the soft key labels.
				g.drawString("是否开启音乐？", (GameCanvasBase.screenWidth - 7
						* g.getFont().charWidth('啊')) / 2, GameCanvasBase.screenHeight
						- g.getFont().getHeight() * 2, 0);
				g.drawString("是", 10, GameCanvasBase.screenHeight
						- g.getFont().getHeight(), 0);
				g.drawString("否", GameCanvasBase.screenWidth - 30,
						GameCanvasBase.screenHeight - g.getFont().getHeight(),
						0);
				// 左软键开启音乐，右软键关闭音乐

				if ((game.keyState & BaseCanvas.KEY_SOFT_L) != 0)
				{
					game.setSoundEnabled(true);
					unloadImages();
					game.setState(2);
				}
				else if ((game.keyState & BaseCanvas.KEY_SOFT_R) != 0)
				{
					game.setSoundEnabled(false);
					unloadImages();
					game.setState(2);
				}
			}
		}
	}
}
