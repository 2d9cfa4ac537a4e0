/*
 * Cuts sprite sheets into equal-size frames and draws one frame at a time. It clips to the frame
 * cell and offsets the whole sheet, so only that cell shows. Frames from several sheets share one
 * list, added row by row: frameX and frameY hold each cell's top-left pixel in its sheet, and
 * frameImage holds the sheet index. A second mode draws arbitrary rectangles of one image, listed
 * in rects. Anchor flags are turned into pixel offsets once, in setAnchor, and every draw reuses
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{

	public Image[] images = new Image[2];
	/**
	 * Sheets whose single cell is the whole image are drawn directly, without clipping.
	 */
	public boolean[] singleFrame = new boolean[2]; // true if the whole image is a single frame
	public int imageCount;
	public int frameWidth;
	public int frameHeight;
	public int[] frameX; // absolute x
	public int[] frameY; // absolute y
	public int[] frameImage; // image index
	public int frameTotal = 0;
	public int anchor = Graphics.TOP | Graphics.LEFT;
	public int anchorDx = 0;
	public int anchorDy = 0;
	/**
	 * Each row is x, y, width, height of a rectangle in image; frameTotal is set to the row count.
	 */
	public short[][] rects = null;
	public Image image = null;

	public Animation()
	{
	}

	public Animation(Image image, short[][] rects)
	{
		this.image = image;
		this.rects = rects;
		frameTotal = rects.length;
	}

	/**
	 * Splits the whole image into a grid; for example, a 100x20 image with 10 columns and 1 row
	 * gives ten 10x20 frames.
	 */
	public Animation(Image img, int columns, int rows)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		addFrames(img, 0, 0, w, h, w / columns, h / rows);
	}

	private void addFrames(Image img, int x, int y, int w, int h, int dx, int dy)
	{
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		// Every sheet must share one frame size: once frameWidth or frameHeight is set, a
		// different cell size is rejected. So is a region outside the image or one that does not
		// divide evenly into cells.
		if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > imgW || y + h > imgH
				|| dx <= 0 || dy <= 0 || w % dx != 0 || h % dy != 0
				|| frameWidth > 0 && dx != frameWidth || frameHeight > 0
				&& dy != frameHeight)
		{
			throw new IllegalArgumentException();
		}

		if (imageCount >= images.length)
		{
			Image[] newImages = new Image[images.length * 2];
			boolean[] newSingleFrame = new boolean[newImages.length];
			System.arraycopy(images, 0, newImages, 0, images.length);
			System.arraycopy(singleFrame, 0, newSingleFrame, 0, singleFrame.length);
			images = newImages;
			singleFrame = newSingleFrame;
		}
		images[imageCount] = img;
		singleFrame[imageCount++] = w == dx && h == dy;
		frameWidth = dx;
		frameHeight = dy;

		int columns = w / dx;
		int rows = h / dy;
		int newSize = frameTotal + columns * rows;
		// The arrays keep their length when the new frames fit; otherwise capacity doubles until
		// they do, for example 8 with 12 needed gives 16.
		int capacity = frameX != null ? frameX.length : newSize;
		while (capacity < newSize)
		{
			capacity *= 2;
		}
		if (frameX == null || capacity > frameX.length)
		{
			int[] newFrameX = new int[capacity];
			if (frameX != null)
			{
				System.arraycopy(frameX, 0, newFrameX, 0, frameTotal);
			}

			frameX = newFrameX;
			int[] newFrameY = new int[capacity];
			if (frameY != null)
			{
				System.arraycopy(frameY, 0, newFrameY, 0, frameTotal);
			}
			frameY = newFrameY;
			int[] newFrameImage = new int[capacity];
			if (frameImage != null)
			{
				System.arraycopy(frameImage, 0, newFrameImage, 0, frameTotal);
			}
			frameImage = newFrameImage;
		}
		for (int i = 0; i < rows; i++)
		{
			for (int n = 0; n < columns; n++)
			{
				frameX[frameTotal] = x + dx * n;
				frameY[frameTotal] = y + dy * i;
				frameImage[frameTotal] = imageCount - 1;
				frameTotal++;
			}
		}
		// Recomputes the anchor offsets because the frame size may have just been set.
		setAnchor(anchor);
	}

	public final void setAnchor(int anchorFlags)
	{
		anchor = anchorFlags;
		anchorDx = 0;
		anchorDy = 0;
		if ((anchor & Graphics.HCENTER) != 0)
		{
			// Offsets depend on the frame size, not the sheet; for example, HCENTER with a
			// 10-pixel-wide frame shifts left by 5.
			anchorDx = -(frameWidth >> 1);
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			anchorDx = -frameWidth;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			anchorDy = -(frameHeight >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			anchorDy = -frameHeight;
		}
	}

	public final void drawFrame(Graphics graphics, int frameIndex, int x, int y)
	{
		int imageIdx = frameImage[frameIndex];
		if (singleFrame[imageIdx])
		{
			graphics.drawImage(images[imageIdx], x, y, anchor);
		}
		else
		{
			int origClipX = graphics.getClipX();
			int origClipY = graphics.getClipY();
			int origClipW = graphics.getClipWidth();
			int origClipH = graphics.getClipHeight();

			// The clip is narrowed to the anchored frame cell. The sheet is then drawn shifted by
			// the cell's position, so that cell lands inside the clip, and the caller's clip is
			// restored afterwards.
			graphics.clipRect(x + anchorDx, y + anchorDy, frameWidth, frameHeight);
			graphics.drawImage(images[imageIdx],
					x + anchorDx - frameX[frameIndex], y + anchorDy
							- frameY[frameIndex], Graphics.LEFT | Graphics.TOP);
			graphics.setClip(origClipX, origClipY, origClipW, origClipH);
		}
	}

	public final void drawRect(Graphics graphics, int rectIndex, int x, int y)
	{
		int origClipX = graphics.getClipX();
		int origClipY = graphics.getClipY();
		int origClipW = graphics.getClipWidth();
		int origClipH = graphics.getClipHeight();
		short[] rect = rects[rectIndex];
		// rect[2] and rect[3] size the clip, while rect[0] and rect[1] shift the image so that
		// rectangle appears at the anchored point.
		graphics.clipRect(x + anchorDx, y + anchorDy, rect[2], rect[3]);
		graphics.drawImage(image, x - rect[0] + anchorDx,
				y - rect[1] + anchorDy, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(origClipX, origClipY, origClipW, origClipH);
	}
}
