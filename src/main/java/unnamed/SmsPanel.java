package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen purchase panel: the hint text laid out like the other text screens, how the send
 * stands, and the soft-key labels. StoryCanvas fills the screen with color before drawing it.
 */
public final class SmsPanel extends TextItem
{

	/**
	 * Failed tries of the send under way; SaveThread stops trying at 10, and StoryCanvas then
	 * closes the panel.
	 */
	public static int failCount = 0;
	/**
	 * Messages sent on the panel shown, counting those paid for before it opened.
	 */
	public static int sendFlag = 0;
	/**
	 * When the last message was sent, in milliseconds.
	 */
	public static long lastSendTime = 0;
	public int color = 0;

	public SmsPanel(StoryCanvas game, String text, Font font, int x, int y, int w, int h)
	{
		// Three rows under the text are left for the send state and the soft-key labels.
		super(text, font, w - 8, h - 8 - 3 * font.getHeight());
		setPosition(x + 4, y + 4);
		visible = false;
	}

	public final void show()
	{
		visible = true;
	}

	public final void hide()
	{
		visible = false;
	}

	public final void draw(Graphics g, int layer)
	{
		if (!visible)
		{
			return;
		}
		super.draw(g, layer);
		g.setColor(textColor);
		g.setFont(font);
		String status = null;
		// The failure shows first, then the sending line, then the count. While
		// SaveThread.initialized is 1, the sending line shows only when StoryCanvas.frameCount is
		// under 5.
		if (SaveThread.initialized == 2)
		{
			status = "发送失败";
		}
		else if (SaveThread.initialized == 1 && StoryCanvas.frameCount < 5)
		{
			status = "正在发送……";
		}
		else if (sendFlag > 0)
		{
			status = "已发送" + sendFlag + "条";
		}
		if (status != null)
		{
			// The status row starts half a line below the text box.
			g.drawString(status, originX, originY + height + lineHeight / 2, Graphics.LEFT | Graphics.TOP);
		}
		// The labels sit under the status row, one at the left edge and one at the right edge,
		// beside the left and right soft keys.
		int bottom = originY + height + 2 * lineHeight + 4;
		g.drawString("发送", originX, bottom, Graphics.LEFT | Graphics.TOP);
		g.drawString("返回", originX + width, bottom, Graphics.RIGHT | Graphics.TOP);
	}
}
