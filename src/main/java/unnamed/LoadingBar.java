/*
 * Prepares the game stage on a background thread while the UI thread draws a loading bar. run
 * resets and restarts the stage, raising the shared static progress value, and drawProgress,
 * called each frame, moves shownProgress toward it. Once progress is 100 and the bar has caught
 * up, the start scene is switched to state 3 with fireOffset 50.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Background loader / initializer for the game stage
public final class LoadingBar implements Runnable {

  private StartScene startScene = null;
  private GameLevel stage = null;
  public static int progress = 0;
  private int shownProgress = 0;

  public LoadingBar(StoryCanvas storyCanvas) {
    startScene = storyCanvas.playScreen;
    stage = storyCanvas.world;
  }

  public final void run() {
    // The bar starts partly filled (20 px drawn, 50 targeted), then three steps of 10 bring
    // progress to 80 before it is set to 100.
    progress = 50;
    shownProgress = 20;
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    stage.releaseEnemySprites();
    stage.resetJack();
    stage.resetGroups();
    stage.resetEnemies();
    
    progress += 10;
    stage.startStage();
    progress += 10;
    stage.loadEnemySprites();
    progress += 10;
    stage.clampCamera();
    progress = 100;
    try {
      Thread.sleep(300L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  // Draws the progress bar
  public final void drawProgress(Graphics graphics) {
    graphics.setColor(16771974);
    graphics.fillRect((GameCanvasBase.screenWidth - 104) / 2, GameCanvasBase.screenHeight - 65, 104, 6);
    graphics.setColor(9586982);
    graphics.fillRect((GameCanvasBase.screenWidth - 100) / 2, GameCanvasBase.screenHeight - 64, shownProgress, 4);
    // At 5 px per frame, going from 20 to 50 takes six frames.
    if (shownProgress < progress) {
      shownProgress += 5;
    } else if (progress == 100) {
      startScene.state = 3;
      startScene.fireOffset = 50;
    } else {
      this.shownProgress = this.progress;
    }
  }
}
