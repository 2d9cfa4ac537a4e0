/*
 * Shows an about page: a full-screen background image with black, centered text that the TextItem
 * base lays out and scrolls. It stays hidden until show() loads the image. Each draw call reads
 * the canvas key state. The right soft key releases the image and hands control to the title menu;
 * up or 2 scrolls back, and down or 8 scrolls forward, 4 pixels per frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 依赖 unnamed.TextItem。
 * 提供游戏的基本信息页面
 */
public final class AboutScene extends TextItem
{

	public GameCanvasBase game;

	private Image background = null;

	public static String aboutText = "名称：\n快打旋风之娇娃计划\n"
			+ "版本号：V1.0\n"
			+ "发行商：\n示例游戏工作室\n"
			+ "客服电话：\n000-00000000\n客服邮箱：\nservice@publisher.example\n"
			+ "网址：\nhttp://www.publisher.example/wap";

	public AboutScene(GameCanvasBase game)
	{
		// The text box is 4 pixels narrower and 90 pixels shorter than the screen; the same 90
		// bounds scrolling below.
		super(aboutText, null, GameCanvasBase.screenWidth - 4, GameCanvasBase.screenHeight - 90);
		setAnchor(Graphics.VCENTER | Graphics.HCENTER);
		setPosition(GameCanvasBase.screenWidth / 2, GameCanvasBase.screenHeight / 2);

		textColor = 0;

		this.game = game;
		visible = false;
	}

	public final void show()
	{
		if (background == null)
		{
			try
			{
				// The image is loaded only when the field is empty; release() clears it, so the
				// next show() loads it again.
				background = Image.createImage("/res/tBAA/bg2.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		visible = true;
	}

	private void release()
	{
		visible = false;
		background = null;
	}

	public final void draw(Graphics g, int layer)
	{
		if (!visible)
		{
			return;
		}
		int ks = game.keyState;
		g.drawImage(background, 0, 0, 0);

		super.draw(g, layer);

		if ((ks & BaseCanvas.KEY_SOFT_L) != 0)
		{
			// 按下“确定”键
		}
		else if ((ks & BaseCanvas.KEY_SOFT_R) != 0)
		{
			// 按下“返回”键
			release();
			game.titleMenu.load();
			return;
		}
		else
		{
			if ((ks & BaseCanvas.KEY_ACTION_UP) == 0
					&& (ks & BaseCanvas.KEY_2) == 0)
			{
				// Scrolling down stops once the visible bottom, scrollY plus the box height,
				// reaches contentHeight.
				if (((ks & BaseCanvas.KEY_ACTION_DOWN) != 0 || (ks & BaseCanvas.KEY_8) != 0)
						&& scrollY + GameCanvasBase.screenHeight - 90 < contentHeight)
				{
					scroll(4);
				}
			}
			else
			{
				if (scrollY > 0)
				{
					scroll(-4);
				}
			}
		}
	}

}
