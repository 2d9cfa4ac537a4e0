/*
 * Gives a sprite-backed object rectangular hit boxes and tests them against another actor or a
 * tile grid. A box's position is originX/originY plus the sprite's anchor offsets plus the box's
 * own x,y offset. The coarse test uses only the first entry of boxes. The fine test compares every
 * pair of boxes and takes altBoxes when they are set. Frame stepping wraps at frameCount, which
 * setFrames ties to the length of the frames array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor extends DialogBox
{

    public Actor()
    {
    }

    /**
     * Starts with one box at offset 0,0 that covers the whole frame, and frameCount equal to the
     * sprite's frame total.
     */
    public Actor(Animation sprite)
    {
        this.sprite = sprite;
        width = this.sprite.frameWidth;
        height = this.sprite.frameHeight;
        boxes = new int[1][];
        boxes[0] = new int[4];
        boxes[0][2] = width;
        boxes[0][3] = height;
        frameCount = this.sprite.frameTotal;
    }

    public final boolean collidesWith(Actor other, boolean pixelPerfect)
    {
        // In pixelPerfect mode the cheap first-box test runs first, and a miss returns false
        // before any box pairs are compared.
        if(pixelPerfect && !collidesWith(other, false))
        {
            return false;
        } else
        {
            int ownBoxes[][] = altBoxes != null ? altBoxes : boxes;
            int otherBoxes[][] = other.altBoxes != null ? other.altBoxes : other.boxes;
            // Fine mode checks every own box against every box of the other actor, preferring
            // altBoxes on each side. Coarse mode compares only the first regular box of each
            // actor.
            return pixelPerfect ? boxesOverlap(originX + sprite.anchorDx, originY + sprite.anchorDy, ownBoxes, other.originX + other.sprite.anchorDx, other.originY + other.sprite.anchorDy, otherBoxes) : ImageCache.rectsOverlap(originX + sprite.anchorDx + boxes[0][0], originY + sprite.anchorDy + boxes[0][1], boxes[0][2], boxes[0][3], other.originX + other.sprite.anchorDx + other.boxes[0][0], other.originY + other.sprite.anchorDy + other.boxes[0][1], other.boxes[0][2], other.boxes[0][3]);
        }
    }

    /**
     * Returns the row-major index row*columns+column of the first cell whose boxes overlap this
     * actor, or -1 if none do. Rows are scanned top to bottom and columns left to right within
     * each row.
     */
    public final int collidesWithTile(TileLayer tiles, boolean pixelPerfect)
    {
        if(!ImageCache.rectsOverlap(originX + sprite.anchorDx + boxes[0][0], originY + sprite.anchorDy + boxes[0][1], boxes[0][2], boxes[0][3], tiles.originX + tiles.offsetX, tiles.originY + tiles.offsetY, tiles.width, tiles.height))
        {
            return -1;
        } else
        {
            int dx = (originX + sprite.anchorDx + boxes[0][0]) - tiles.originX - tiles.offsetX;
            int dy = (originY + sprite.anchorDy + boxes[0][1]) - tiles.originY - tiles.offsetY;
            // A negative offset, meaning the actor starts left of or above the grid, clamps to the
            // first column or row.
            int startColumn = dx / tiles.tileWidth;
            if(startColumn < 0)
                startColumn = 0;
            int startRow = dy / tiles.tileHeight;
            if(startRow < 0)
                startRow = 0;
            // Subtracts one when the right edge lands exactly on a tile boundary, so the tile
            // beyond it is not counted. For example, dx 0 and width 16 with 16-pixel tiles gives
            // 16/16-1, which is column 0 only.
            int endColumn = (dx + boxes[0][2]) / tiles.tileWidth - ((dx + boxes[0][2]) % tiles.tileWidth != 0 ? 0 : 1);
            if(endColumn > tiles.columns - 1)
                endColumn = tiles.columns - 1;
            int endRow = (dy + boxes[0][3]) / tiles.tileHeight - ((dy + boxes[0][3]) % tiles.tileHeight != 0 ? 0 : 1);
            if(endRow > tiles.rows - 1)
                endRow = tiles.rows - 1;
            // Unlike collidesWith, this method uses altBoxes only in pixelPerfect mode.
            int ownBoxes[][] = pixelPerfect && altBoxes != null ? altBoxes : boxes;
            for(int row = startRow; row <= endRow; row++)
            {
                for(int column = startColumn; column <= endColumn; column++)
                {
                    // Empty cells give null and are skipped.
                    int tileBoxes[][] = tiles.getTile(column, row);
                    if(tileBoxes != null && boxesOverlap(originX + sprite.anchorDx, originY + sprite.anchorDy, ownBoxes, tiles.originX + tiles.offsetX + column * tiles.tileWidth, tiles.originY + tiles.offsetY + row * tiles.tileHeight, tileBoxes))
                        return row * tiles.columns + column;
                }

            }

        }
        return -1;
    }

    public final void setBox(int x, int y, int w, int h)
    {
        boxes[0][0] = x;
        boxes[0][1] = y;
        boxes[0][2] = w;
        boxes[0][3] = h;
    }

    public final void nextFrame()
    {
        frame++;
        if(frame >= frameCount)
            frame = 0;
    }

    public final void setFrames(int frames[])
    {
        frameCount = frames != null ? frames.length : 0;
        this.frames = frames;
    }

    public final void setAnchor(int anchor)
    {
        sprite.setAnchor(anchor);
    }

    public final void draw(Graphics g, int layer)
    {
    }

    /**
     * Each box is x,y,w,h relative to its owner's base point, and the loop returns on the first
     * overlapping pair.
     */
    private static final boolean boxesOverlap(int x1, int y1, int boxes1[][], int x2, int y2, int boxes2[][])
    {
        for(int index1 = boxes1.length; --index1 >= 0;)
        {
            for(int index2 = boxes2.length; --index2 >= 0;)
                if(ImageCache.rectsOverlap(x1 + boxes1[index1][0], y1 + boxes1[index1][1], boxes1[index1][2], boxes1[index1][3], x2 + boxes2[index2][0], y2 + boxes2[index2][1], boxes2[index2][2], boxes2[index2][3]))
                    return true;

        }

        return false;
    }

    public Animation sprite;
    /**
     * Each row is {x, y, width, height}, and entry 0 also serves as the coarse bounding box.
     */
    public int boxes[][];
    /**
     * When non-null, replaces boxes in fine collision tests.
     */
    public int altBoxes[][];
    public int frames[];
    public int frame;
    public int frameCount;
}
