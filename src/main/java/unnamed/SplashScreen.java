/*
 * Plays a timed intro animation while run, executed as a Runnable, initialises the game's scenes,
 * help and about data and reports progress. draw advances frame once per call and layers the
 * shared artwork in stages. Once run has set progress to 100 and more than 60 frames have passed,
 * draw frees the splash-only images and moves the game to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends DialogBox implements Runnable
{


	public SplashScreen(GameCanvasBase game)
    {
		runner1X=5;
		runner2X=115;
        this.game = game;
        frame = 0;
    }

    /**
     * Releases the images only the splash uses. The background, barrel, runner1 and token1 images
     * stay, because the menus draw them.
     */
    private void clearImages()
    {
        game.runner2Image = null;
        game.shadow1Image = null;
        game.shadow2Image = null;
        game.token2Image = null;
    }

    public final void run()
    {
        try
        {
            // Sleeps one second before the loading steps begin.
            Thread.sleep(1000);
        }
        catch(InterruptedException err)
        {
            err.printStackTrace();
        }
        game.initScenes();
        // progress goes up in steps of 20, and draw waits for exactly 100.
        progress += 20;
        game.initHelp();
        progress += 20;
        game.initAbout();
        progress += 20;
        progress += 20;
        game.onLoad();
        // progress is set to 100 only after onLoad returns, so draw cannot leave the splash before
        // loading ends.
        progress = 100;
    }

    public final void draw(Graphics g, int layer)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
        if(game.backgroundImage != null)
            g.drawImage(game.backgroundImage, 0, 0, 0);
        // Stages by frame: 0 to 10 show both shadows, 11 to 20 show runner 2 with shadow 1, and 21
        // to 30 show both runners. Above 30, both runners are drawn over the two token images.
        if(frame <= 10)
        {
            if(game.shadow2Image != null)
                g.drawImage(game.shadow2Image, runner2X, 0, 0);
            if(game.shadow1Image != null)
                g.drawImage(game.shadow1Image, runner1X, 0, 0);
            frame++;
        } else 
        if(frame > 10 && frame <= 20)
        {
            if(game.runner2Image != null)
                g.drawImage(game.runner2Image, runner2X, 0, 0);
            if(game.shadow1Image != null)
                g.drawImage(game.shadow1Image, runner1X, 0, 0);
            frame++;
        } else 
        if(frame > 20 && frame <= 30)
        {
            if(game.runner2Image != null)
                g.drawImage(game.runner2Image, runner2X, 0, 0);
            if(game.runner1Image != null)
                g.drawImage(game.runner1Image, runner1X, 0, 0);
            frame++;
        } else
        if(frame > 30)
        {

            if(game.token1Image != null)
                g.drawImage(game.token1Image, -5, 0, 0);
            if(game.token2Image != null)
                g.drawImage(game.token2Image, 100, -5, 0);
            if(game.runner2Image != null)
                g.drawImage(game.runner2Image, runner2X, 0, 0);
            if(game.runner1Image != null)
                g.drawImage(game.runner1Image, runner1X, 0, 0);
            frame++;
        }
        if(game.barrelImage != null)
            g.drawImage(game.barrelImage, GameCanvasBase.screenWidth - 190, GameCanvasBase.screenHeight - 110, 0);
        // Both conditions are needed: at least 61 draw calls and finished loading. frame keeps
        // counting past 60 while loading continues.
        if(progress == 100 && frame > 60)
        {
            clearImages();
            game.setState(3);
            // Applies the current sound setting again through setSoundEnabled.
            game.setSoundEnabled(game.soundEnabled);
        }
    }

    public final void update(int id, int tick)
    {
    }

    public GameCanvasBase game;
    public int progress;
    public int frame;
    public int runner1X;
    public int runner2X;
}
