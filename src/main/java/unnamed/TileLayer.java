/*
 * Holds a grid of byte tile IDs over a tileset and draws only the cells inside the current clip. A
 * positive ID n uses tileset frame n-1 and collision boxes tiles[n-1]. A negative ID -n uses
 * overlayTiles[n-1] for boxes and slotIndex[n-1] for the frame, and 0 marks an empty cell.
 * Actor.collidesWithTile reads getTile, width, height and the tile size that is set here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends DialogBox
{

    public TileLayer()
    {
    }

    public TileLayer(Animation tiles, int cols, int rows)
    {
        tileset = tiles;
        columns = cols;
        this.rows = rows;
        // init derives the tile size and total size from the tileset, so tileset, columns and rows
        // must be set before it runs.
        init();
    }

    public final void setTile(int tileID, int frames[][])
    {
        if(tileID > 0)
            tiles[tileID - 1] = frames;
        else
        if(tileID < 0)
            overlayTiles[-tileID - 1] = frames;
    }

    public final int[][] getTile(int column, int row)
    {
        int tileID = cells[row][column];
        if(tileID == 0)
            return null;
        if(tileID > 0)
            return tiles[tileID - 1];
        else
            return overlayTiles[-tileID - 1];
    }

    public final void setCell(int column, int row, int tileID)
    {
        // The ID is stored as a byte, so values outside -128..127 wrap.
        cells[row][column] = (byte)tileID;
    }

    private void init()
    {
        tileWidth = tileset.frameWidth;
        tileHeight = tileset.frameHeight;
        width = tileWidth * columns;
        height = tileHeight * rows;
        tiles = new int[tileset.frameTotal][][];
        cells = new byte[rows][columns];
        // There are four overlay slots, so negative IDs run from -1 to -4.
        slotIndex = new int[4];
        overlayTiles = new int[4][][];
    }

    public final void draw(Graphics g, int layer)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // First visible cell, clamped at 0 when the clip starts left of or above the layer.
        int startColumn = (clipX - originX - offsetX) / tileWidth;
        if(startColumn < 0)
            startColumn = 0;
        int startRow = (clipY - originY - offsetY) / tileHeight;
        if(startRow < 0)
            startRow = 0;
        // Adds one extra cell when the clip width is not a multiple of the tile width. For
        // example, clipW 100 with 16-pixel tiles gives endColumn = startColumn + 6 + 1.
        int endColumn = startColumn + clipW / tileWidth + (clipW % tileWidth != 0 ? 1 : 0);
        int endRow = startRow + clipH / tileHeight + (clipH % tileHeight != 0 ? 1 : 0);
        if(endColumn >= columns)
            endColumn = columns - 1;
        if(endRow >= rows)
            endRow = rows - 1;
        int renderY = originY + offsetY + startRow * tileHeight;
        for(int row = startRow; row <= endRow; row++)
        {
            int renderX = originX + offsetX + startColumn * tileWidth;
            for(int column = startColumn; column <= endColumn; column++)
            {
                byte tileID = cells[row][column];
                if(tileID == 0)
                {
                	renderX += tileWidth;
                    continue;
                }
                // slotIndex holds 1-based frame numbers, hence the -1.
                int globalIndex = tileID <= 0 ? slotIndex[-tileID - 1] - 1 : tileID - 1;
                int imageIndex = tileset.frameImage[globalIndex];
                // A frame that fills its own image is drawn directly, with no clip change.
                if(tileset.singleFrame[imageIndex])
                {
                    g.drawImage(tileset.images[imageIndex], renderX, renderY, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    // Other frames come from a shared image, so the clip hides everything
                    // outside the tile; the old clip is restored afterwards.
                    g.clipRect(renderX, renderY, tileWidth, tileHeight);
                    g.drawImage(tileset.images[imageIndex], renderX - tileset.frameX[globalIndex], renderY - tileset.frameY[globalIndex], Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
                renderX += tileWidth;
            }

            renderY += tileHeight;
        }

    }

    public Animation tileset;
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
    public byte[][] cells;
    public int[][][] tiles;
    public int[][][] overlayTiles;
    public int[] slotIndex;

}
