/*
 * Draws a non-negative integer with a digit sheet cut into ten equal frames, frame n showing digit
 * n. setValue splits the value into decimal digits, most significant first and with no leading
 * zeros. draw places them left to right, one frame width apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberDisplay
{

	private Image image = null;
	private Animation sprite = null;

	private byte[] digits;
	private int digitCount;

	public NumberDisplay()
	{
		image = ImageCache.loadImage("other/figure.png");
		sprite = new Animation(image, 10, 1);
		// The Animation keeps the image in its images array, so this object's field is cleared
		// once the sheet is cut.
		ImageCache.releaseImage("other/figure.png");
		image = null;
		// Room for ten digits, though setValue fills at most six.
		digits = new byte[10];
		setValue(0);
	}

	public final void setValue(int v)
	{
		// Negative values are shown as a single 0.
		if (v < 0)
		{
			digitCount = 1;
			digits[0] = 0;
			return;
		}
		// Picks the digit count from the highest nonzero power of ten; for example, 4072 falls to
		// the four-digit branch and gives 4, 0, 7, 2.
		if (v / 100000 != 0)
		{
			digitCount = 6;
			digits[0] = (byte) (v / 100000);
			digits[1] = (byte) (v / 10000 % 10);
			digits[2] = (byte) (v / 1000 % 10);
			digits[3] = (byte) (v / 100 % 10);
			digits[4] = (byte) (v / 10 % 10);
			digits[5] = (byte) (v % 10);
		}
		else if (v / 10000 != 0)
		{
			digitCount = 5;
			digits[0] = (byte) (v / 10000);
			digits[1] = (byte) (v / 1000 % 10);
			digits[2] = (byte) (v / 100 % 10);
			digits[3] = (byte) (v / 10 % 10);
			digits[4] = (byte) (v % 10);
		}
		else if (v / 1000 != 0)
		{
			digitCount = 4;
			digits[0] = (byte) (v / 1000);
			digits[1] = (byte) (v / 100 % 10);
			digits[2] = (byte) (v / 10 % 10);
			digits[3] = (byte) (v % 10);
		}
		else if (v / 100 != 0)
		{
			digitCount = 3;
			digits[0] = (byte) (v / 100);
			digits[1] = (byte) (v / 10 % 10);
			digits[2] = (byte) (v % 10);
		}
		else if (v / 10 != 0)
		{
			digitCount = 2;
			digits[0] = (byte) (v / 10);
			digits[1] = (byte) (v % 10);
		}
		else
		{
			digitCount = 1;
			digits[0] = (byte) v;
		}
	}

	public final void draw(Graphics g, int drawX, int drawY)
	{
		for (int i = 0; i < digitCount; i++)
		{
			// The digit value itself is the frame index.
			sprite.drawFrame(g, digits[i], drawX + i * sprite.frameWidth, drawY);
		}
	}

}
