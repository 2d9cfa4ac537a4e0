package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text that rises through its box: scrollY is how far the text's top sits below the box's top,
 * and it goes negative as the text moves up past it.
 */
public final class ScrollingText extends TextItem
{

	public ScrollingText(String t, Font f, int x, int y, int w, int h)
	{
		super(t, f, w, h);
		setPosition(x, y);
	}

	/**
	 * Returns page number page of a text resource whose pages each end at '$'.
	 */
	public final String loadPage(String path, int page)
	{
		// Page 0 is the text before the first '$'. A page past the last '$' returns the text after
		// it: "a$b$c" with page 5 gives "c". A missing resource gives "".
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			InputStream is = getClass().getResourceAsStream(path);
			int b;
			while ((b = is.read()) != -1)
			{
				if (b != '$')
				{
					bytes.write(b);
				}
				else if (page-- == 0)
				{
					break;
				}
				else
				{
					bytes.reset();
				}
			}
			is.close();
			// The bytes are decoded only once the page is whole, so a multibyte UTF-8 character is
			// never cut. trim drops the line breaks around each '$'.
			return new String(bytes.toByteArray(), "UTF-8").trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Lays out the text now, so contentHeight is known before the first draw.
	 */
	public final void enable()
	{
		layout();
		visible = true;
	}

	public final void drawText(Graphics g)
	{
		if (!visible)
		{
			return;
		}
		if (dirty)
		{
			layout();
		}
		// The caller's clip is saved here and restored after the loop, so this box's clip does not
		// last past this call.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(originX + offsetX, originY + offsetY, width, height);
		g.setColor(textColor);
		g.setFont(font);
		char[] chars = text.toCharArray();
		int y = originY + offsetY + scrollY;
		for (int i = 0; i < lineCount; i++)
		{
			// Only lines that overlap the box are drawn; a line partly inside is cut by the clip.
			if (y + lineHeight > originY + offsetY && y < originY + offsetY + height)
			{
				g.drawChars(chars, lines[i][0], lines[i][1], originX + offsetX + lines[i][3], y, Graphics.LEFT | Graphics.TOP);
			}
			y += lineHeight;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
