/*
 * Lays out and draws word-wrapped text inside a clipped box. layout() splits the text at newlines,
 * wraps each paragraph to the box width, and records each line's start index, length, pixel width
 * and alignment offset in lines. contentHeight is the line count times the line height. Setters
 * for text, font and width mark the layout dirty, and draw() lays it out again before drawing only
 * the lines inside the scrolled window.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends DialogBox
{

	/**
	 * Static and shared by every instance; each layout() sets it to the width divided by the width
	 * of 'A', plus one.
	 */
	private static int charsPerLine = 24;
	public int textColor = 0xffffff;
	public Font font;
	public String text;
	public int contentHeight = 0;
	public int scrollY = 0;
	public int lineHeight;
	/**
	 * Each row holds start index, length, pixel width and x offset; the array doubles when full.
	 */
	public short[][] lines = new short[5][4];
	public int lineCount = 0;
	public int align = 0;
	public boolean dirty = true;

	public TextItem(String t, Font f, int w, int h)
	{
		setText(t);
		setFont(f);
		setWidth(w);
		setHeight(h);
		layout();
	}

	public final void setWidth(int w)
	{
		width = w;
		dirty = true;
		setAnchor(anchor);
	}

	public final void setHeight(int h)
	{
		// A height of zero or less means the box takes the content height.
		height = h > 0 ? h : contentHeight;
		setAnchor(anchor);
	}

	public void setText(String s)
	{
		text = s;
		dirty = true;
	}

	public final void setFont(Font f)
	{
		font = f == null ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) : f;
		lineHeight = font.getHeight();
		dirty = true;
	}

	public final void scroll(int n)
	{
		scrollY += n;
		// Keeps scrollY between 0 and contentHeight.
		if (scrollY > contentHeight)
		{
			scrollY = contentHeight;
		}
		if (scrollY < 0)
		{
			scrollY = 0;
		}
	}

	public final void setAlign(int a)
	{
		align = a;
		int index = lineCount;
		while (--index >= 0)
		{
			// Align 1 centers, 2 right-aligns and anything else left-aligns; for example, width
			// 100 and a 60-pixel line centered gives offset 20.
			lines[index][3] = (short) (a == 1 ? (width - lines[index][2]) / 2
					: a == 2 ? width - lines[index][2] : 0);
		}
	}

	public final void setPosition(int x, int y)
	{
		originX = x;
		originY = y;
	}

	public final void layout()
	{
		charsPerLine = width / font.charWidth('A') + 1;
		lineCount = 0;
		int startIndex = 0;
		int newlineIndex = text.indexOf('\n');
		char[] chars = text.toCharArray();
		int textLen = chars.length;
		for (; newlineIndex != -1; newlineIndex = text
				.indexOf('\n', startIndex))
		{
			wrapLine(chars, startIndex, newlineIndex);
			startIndex = newlineIndex + 1;
		}

		if (startIndex < textLen)
		{
			wrapLine(chars, startIndex, textLen);
		}
		contentHeight = lineCount * lineHeight;
		setAlign(align);
		// A height still zero or less becomes the new contentHeight here; a positive height is
		// kept.
		setHeight(height);
		dirty = false;
	}

	// 将 chars[lineStart, lineEnd) 按控件宽度折成若干行
	private void wrapLine(char[] chars, int lineStart, int lineEnd)
	{
		int width = this.width;
		int lineBreakZone = lineEnd;
		int resultNewLine;
		int newLineStart = lineStart;
		// The body runs at least once, so an empty paragraph still takes one blank line.
		do
		{
			int searchLow = newLineStart;
			int highLimit = lineEnd;
			// The search end is capped at half the pixel width and at charsPerLine characters from
			// the line start.
			if (lineEnd > newLineStart + (width >> 1))
			{
				highLimit = newLineStart + (width >> 1);
			}
			int searchHigh = highLimit;
			if (highLimit - newLineStart > charsPerLine)
			{
				searchHigh = newLineStart + charsPerLine;
			}
			resultNewLine = searchHigh;

			// 二分查找本行能容纳的最远位置
			while (searchLow < resultNewLine
					&& resultNewLine <= searchHigh)
			{
				// Binary search on pixel width: narrower than the box moves the low bound up,
				// wider moves the high bound down, and an exact fit stops.
				int widthResult = font.charsWidth(chars, newLineStart,
						resultNewLine - newLineStart);
				if (widthResult < width)
				{
					searchLow = resultNewLine;
					resultNewLine = resultNewLine + searchHigh >> 1;
				}
				else if (widthResult <= width)
				{
					break;
				}
				else
				{
					searchHigh = resultNewLine;
					resultNewLine = searchLow + searchHigh >> 1;
				}
			}

			int splitOffset = 0;
			// 未到段尾时，尽量在空格处断行
			if (resultNewLine < lineBreakZone)
			{
				if (chars[resultNewLine] != ' ')
				{
					// 只在本行后三分之一内向前寻找空格
					int lessResult = resultNewLine
							- (resultNewLine - newLineStart) / 3;
					int searchResult = resultNewLine;
					while (--searchResult > lessResult)
					{
						if (chars[searchResult] == ' ')
						{
							resultNewLine = searchResult + 1;
							splitOffset = -1;
							break;
						}
					}
				}
				else
				{
					// The break falls on a space, so the space is skipped and left out of the
					// line.
					resultNewLine++;
					splitOffset = -1;
				}
			}
			if (lineCount == lines.length)
			{
				// reallocate lines
				short[][] newLines = new short[lineCount * 2][4];
				System.arraycopy(lines, 0, newLines, 0, lineCount);
				lines = newLines;
			}

			lines[lineCount][0] = (short) (newLineStart);
			lines[lineCount][1] = (short) (resultNewLine - newLineStart + splitOffset);
			lines[lineCount][2] = (short) (font.charsWidth(chars,
					newLineStart, lines[lineCount][1]));
			lineCount++;
			newLineStart = resultNewLine;
		} while (newLineStart < lineBreakZone);

	}

	public void draw(Graphics g, int layer)
	{
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipW = g.getClipWidth();
		int origClipH = g.getClipHeight();

		if (dirty)
		{
			layout();
		}
		g.clipRect(this.originX + this.offsetX, this.originY + this.offsetY,
				this.width, this.height);
		// The first visible line. For example, scrollY=30 with lineHeight=15 gives line 2.
		int firstLine = (scrollY / lineHeight);

		// Rounds up so a partly visible last line is drawn; for example, scrollY 30, height 40 and
		// lineHeight 15 give (30+40+14)/15 = 5.
		int endLine = (scrollY + height + lineHeight - 1) / lineHeight;
		if (endLine > lineCount)
		{
			endLine = lineCount;
		}
		g.setColor(textColor);
		g.setFont(font);
		// Lines are moved up by scrollY, and the clip hides whatever falls outside the box.
		int currentLineY = originY + offsetY - scrollY + (firstLine)
				* lineHeight;
		char[] textChars = text.toCharArray();
		for (int lineIndex = firstLine; lineIndex < endLine; lineIndex++)
		{
			short[] line = lines[lineIndex];
			g.drawChars(textChars, line[0], line[1], originX + offsetX + line[3],
					currentLineY, Graphics.LEFT | Graphics.TOP);
			currentLineY += lineHeight;
		}

		g.setClip(origClipX, origClipY, origClipW, origClipH);
	}
}
