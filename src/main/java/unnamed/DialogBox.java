/*
 * Holds a drawable element's size and a position offset derived from a MIDP anchor, plus a
 * visibility flag and a table of three-int rows whose capacity can double. Subclasses override the
 * empty update and draw hooks. setAnchor reads width and height, so set the size first or the
 * offsets stay at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for in-scene visual elements, providing an anchor-based position offset, size, a visibility flag and a growable table of int triples.
 */
public class DialogBox {
    public int[][] table;
    public int count;
    public boolean visible;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int anchor;
    
    public DialogBox() {
        this(4);
    }
    
    /**
     * The table starts with n rows of three ints. count starts at zero and nothing here changes
     * it.
     */
    public DialogBox(final int n) {
        this.table = null;
        this.count = 0;
        this.visible = true;
        this.anchor = Graphics.TOP | Graphics.LEFT;
        this.table = new int[n][3];
    }
    
    public void update(final int id, final int tick) {
    }
    
    public void draw(final Graphics graphics, final int layer) {
    }
    
    /**
     * The offsets move the drawing origin so that the anchor point lands on the element's
     * position. With width 40, HCENTER gives offsetX -20, RIGHT gives -40, and LEFT or no
     * horizontal flag leaves 0. HCENTER is checked before RIGHT and VCENTER before BOTTOM, so the
     * first of each pair wins when both are set.
     */
    public void setAnchor(final int anchor) {
        this.anchor = anchor;
        this.offsetX = 0;
        this.offsetY = 0;
        if ((anchor & Graphics.HCENTER) != 0x0) {
            this.offsetX = -(this.width >> 1);
        }
        else if ((anchor & Graphics.RIGHT) != 0x0) {
            this.offsetX = -this.width;
        }
        if ((anchor & Graphics.VCENTER) != 0x0) {
            this.offsetY = -(this.height >> 1);
        }
        else if ((anchor & Graphics.BOTTOM) != 0x0) {
            this.offsetY = -this.height;
        }
    }
    
    /**
     * Copies the old row references into the first half of a table twice as long; the second half
     * keeps freshly allocated three-int rows. A zero-length table stays zero-length.
     */
    public final void growTable() {
        final int[][] table = new int[this.table.length * 2][3];
        System.arraycopy(this.table, 0, table, 0, this.table.length);
        this.table = table;
    }
}
