/*
 * Shows a two-row sound on/off screen over the shared title artwork. show loads the two row images
 * when they are absent and starts a repeating timer whose callbacks flip the highlight look.
 * update reads game.keyState each time it is called to move the selection or confirm a choice.
 * Confirming either way hides the menu, releases its images, sets game.state to 3 and loads the
 * title menu. selected and savedChoice are static, so they outlive any one instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicMenu extends DialogBox
{

    /**
     * Two rows 25 pixels apart at x 145; rows are drawn two row heights below originY, so row 0 is
     * at y 72 and row 1 at y 97.
     */
    public MusicMenu(GameCanvasBase game)
    {
        itemCount = 2;
        rowHeight = 25;
        this.game = game;
        visible = false;
        originX = 145;
        originY = 22;
    }

    /**
     * Timer 0 flips the highlight look used by draw.
     */
    public final void update(int id, int tick)
    {
        if(id == 0)
            toggled = !toggled;
    }

    public final void show()
    {
        // Images load only when absent. hide clears them, so the next show reloads them.
        if(image1 == null)
        {
            try
            {
                image1 = Image.createImage("/res/tBAA/secmusic1.png");
            }
            catch(IOException err)
            {
                err.printStackTrace();
            }
            sprite1 = new Animation(image1, 1, 2);
        }
        if(image2 == null)
        {
            try
            {
                image2 = Image.createImage("/res/tBAA/secmusic2.png");
            }
            catch(IOException err)
            {
                err.printStackTrace();
            }
            sprite2 = new Animation(image2, 1, 2);
        }
        visible = true;
        // Registers this object under timer id 0 with 300; hide cancels that same id.
        game.schedule(this, 0, 300);
        // The highlighted row starts at the current sound state: row 0 when on, row 1 when off.
        selected = game.soundEnabled ? 0 : 1;
        // Clearing keyState means the next update sees no keys pressed.
        game.keyState = 0;
    }

    private void hide()
    {
        visible = false;
        game.cancel(this, 0);
        image1 = null;
        sprite1 = null;
        image2 = null;
        sprite2 = null;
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
        if(sprite1 != null)
        {
            // Both rows are drawn in their plain frames first, and the selected row is then drawn
            // over them.
            for(int n = 0; n < 2; n++)
                sprite1.drawFrame(g, n, originX, originY + (n + 2) * rowHeight);

        }
        // The frame index equals the selected row, and toggled picks sprite2 over sprite1, so the
        // highlight alternates with each timer callback.
        if(selected == 0 && !toggled)
            sprite1.drawFrame(g, 0, originX, originY + (selected + 2) * rowHeight);
        else
        if(selected == 0 && toggled)
            sprite2.drawFrame(g, 0, originX, originY + (selected + 2) * rowHeight);
        else
        if(selected == 1 && !toggled)
            sprite1.drawFrame(g, 1, originX, originY + (selected + 2) * rowHeight);
        else
        if(selected == 1 && toggled)
            sprite2.drawFrame(g, 1, originX, originY + (selected + 2) * rowHeight);
    }

    public final void update()
    {
        if(!visible)
            return;
        int key = game.keyState;
        // Only the first matching branch acts per call, in this order: left soft key, right soft
        // key, up, down, then the bits in 0x800100.
        if((key & BaseCanvas.KEY_SOFT_L) != 0)
        {
            toggleMusic();
            return;
        }
        if((key & BaseCanvas.KEY_SOFT_R) != 0)
        {
            applySavedChoice();
            return;
        }
        if((key & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0)
        {
            // Up wraps from row 0 to the last row, and down wraps modulo itemCount.
            selected = selected > 0 ? selected - 1 : itemCount - 1;
            return;
        }
        if((key & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0)
        {
            selected = (selected + 1) % itemCount;
            return;
        }
        if((key & 0x800100) != 0)
            toggleMusic();
    }

    /**
     * Row 0 turns sound on and row 1 turns it off. Both savedChoice and selected are then set to
     * the other row's index.
     */
    private void toggleMusic()
    {
        if(selected == 0)
        {
            savedChoice = 1;
            game.setSoundEnabled(true);
            selected = 1;
        } else
        if(selected == 1)
        {
            savedChoice = 0;
            game.setSoundEnabled(false);
            selected = 0;
        }
        hide();
        game.state = 3;
        game.titleMenu.load();
    }

    /**
     * Leaves sound unchanged and resets selected to savedChoice before returning to the title
     * menu.
     */
    private void applySavedChoice()
    {
        if(savedChoice == 0)
            selected = 0;
        else if(savedChoice == 1)
            selected = 1;
        hide();
        game.state = 3;
        game.titleMenu.load();
    }

    public GameCanvasBase game;
    public Image image1;
    public Image image2;
    public Animation sprite1;
    public Animation sprite2;
    /**
     * Static, so the last selection is shared by every instance and survives hide.
     */
    public static int selected = 0;
    public int itemCount;
    public int rowHeight;
    public boolean toggled;
    /**
     * Starts at 1. toggleMusic writes it and applySavedChoice reads it.
     */
    public static int savedChoice = 1;
}
