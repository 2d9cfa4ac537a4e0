/*
 * Draws the title menu over the shared artwork and turns key presses into a selected row, which it
 * passes to game.handleMenuCommand. load fetches the row images on first use and makes the menu
 * visible. hide only hides the menu, while unload drops the images so the next load fetches them
 * again. The layout depends on GameCanvasBase.soundMode: when it is non-zero, an extra row from
 * moregame.png is drawn at row 2 and the later rows shift down one.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleMenu extends DialogBox
{

    public TitleMenu(GameCanvasBase game)
    {
        // Rows are 25 pixels apart from origin 145,22.
        rowHeight = 25;
        this.game = game;
        visible = false;
        originX = 145;
        originY = 22;
    }

    public final void load()
    {
        // sprite3 is built only together with sprite2, so both exist after the first load.
        if(image1 == null)
        {
            try
            {
                image1 = Image.createImage("/res/tBAA/titlemenu1.png");
            }
            catch(IOException err)
            {
                err.printStackTrace();
            }
            sprite1 = new Animation(image1, 1, 6);
        }
        if(image2 == null)
        {
            try
            {
                image2 = Image.createImage("/res/tBAA/titlemenu2.png");
            }
            catch(IOException err)
            {
                err.printStackTrace();
            }
            sprite2 = new Animation(image2, 1, 6);
            try
            {
                // image2 is reused here once sprite2 holds titlemenu2, so afterwards it refers to
                // the moregame image.
                image2 = Image.createImage("/res/tBAA/moregame.png");
            }
            catch(IOException err)
            {
                err.printStackTrace();
            }
            sprite3 = new Animation(image2, 1, 2);
        }
        visible = true;
    }

    public final void hide()
    {
        visible = false;
    }

    public final void unload()
    {
        image1 = null;
        image2 = null;
        sprite1 = null;
        sprite2 = null;
    }

    public final void update()
    {
        if(!visible)
            return;
        int key = game.keyState;
        // The left soft key and the bits in 0x800100 both confirm the current row, and up and down
        // wrap through itemCount rows.
        if((key & BaseCanvas.KEY_SOFT_L) != 0)
        {
            game.handleMenuCommand(selected);
            return;
        }
        if((key & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0)
        {
            selected = selected > 0 ? selected - 1 : itemCount - 1;
            return;
        }
        if((key & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0)
        {
            selected = (selected + 1) % itemCount;
            return;
        }
        if((key & 0x800100) != 0)
            game.handleMenuCommand(selected);
    }

    public final void draw(Graphics g, int layer)
    {
        if(!visible)
            return;
        if(game.backgroundImage != null)
            g.drawImage(game.backgroundImage, 0, 0, 0);
        if(game.token1Image != null)
            g.drawImage(game.token1Image, -10, 0, 0);
        if(game.runner1Image != null)
            g.drawImage(game.runner1Image, 0, 5, 0);
        if(game.barrelImage != null)
            g.drawImage(game.barrelImage, GameCanvasBase.screenWidth - 190, GameCanvasBase.screenHeight - 110, 0);
        // Non-zero soundMode: frames 0 and 1 stay at rows 0 and 1, frames 2 to 5 move to rows 3 to
        // 6, and row 2 shows the sprite3 entry.
        if(GameCanvasBase.soundMode != 0)
        {
            if(sprite1 != null)
            {
                for(int n = 0; n < 6; n++)
                    if(n >= 2)
                        sprite1.drawFrame(g, n, originX, originY + (n + 1) * rowHeight);
                    else
                        sprite1.drawFrame(g, n, originX, originY + n * rowHeight);

            }
            sprite3.drawFrame(g, 0, originX, originY + 2 * rowHeight);
            // Highlight mapping: selected 2 is the sprite3 row. Above 2, frame selected-1 is drawn
            // at row selected, so selected 3 highlights frame 2 at row 3. Below 2, the frame and
            // row both equal selected.
            if(sprite2 != null)
                if(selected == 2)
                    sprite3.drawFrame(g, 1, originX, originY + 2 * rowHeight);
                else
                if(selected > 2)
                    sprite2.drawFrame(g, selected - 1, originX, originY + selected * rowHeight);
                else
                    sprite2.drawFrame(g, selected, originX, originY + selected * rowHeight);
        } else
        {
            // Otherwise there are six rows, with frame n at row n and the highlight frame equal to
            // selected.
            if(sprite1 != null)
            {
                for(int n = 0; n < 6; n++)
                    sprite1.drawFrame(g, n, originX, originY + n * rowHeight);

            }
            if(sprite2 != null)
                sprite2.drawFrame(g, selected, originX, originY + selected * rowHeight);
        }
    }

    private GameCanvasBase game;
    public Image image1;
    public Image image2;
    public Animation sprite1;
    public Animation sprite2;
    public Animation sprite3;
    /**
     * Static, so the row count and selection are shared across instances and kept between loads.
     */
    public static int itemCount = 6;
    public static int selected = 0;
    public int rowHeight;
}
