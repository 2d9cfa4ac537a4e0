/*
 * Drives the start sequence through four states: 0 scrolls a story text, 1 is a level select, 2
 * loads the chosen level, and 3 plays a fire curtain before handing over to the game. enterState
 * sets up states 0 to 2, and update, handleInput and draw branch on state each frame. State 2
 * starts a LoadingBar on its own thread. Its drawProgress moves this scene to state 3, and state 3
 * ends by setting game.phase to 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScene extends DialogBox {

  private StoryCanvas game = null;
  public LoadingBar loader = null;
  public ScrollingText textBox = null;
  private Thread thread = null;
  private Image fireImage = null;
  private Animation fireAnim = null;
  /**
   * Six level names, of which only the first itemCount are listed in the level select.
   */
  public String[] menuItems = { "贫民窟", " 地铁", "工业区", " 海湾", " 市镇", "西街区" };
  public Image background;
  public byte state;
  private byte selected;
  private byte itemCount;
  private byte blinkFrame;
  public int fireOffset;
  /**
   * Set by event 0, which is scheduled 5 s after state 0 starts, and cleared by syncBattleFlag.
   */
  public boolean ready = false;

  public StartScene(StoryCanvas storyCanvas) {
    game = storyCanvas;
    ready = false;
  }

  public final void update(int id, int tick) {
    if (id == 0) {
      ready = true;
    }
  }

   public final void loadAssets() {
    fireImage = ImageCache.loadImage("other/fire.png");
    fireAnim = new Animation(fireImage, 2, 1);
    // The cache entry is removed right away so the cache does not keep the fire image. State 3
    // reloads it if fireAnim is null.
    ImageCache.releaseImage("other/fire.png");
    fireImage = null;
    background = ImageCache.loadImage("tBAA/textbg.png");
    textBox = new ScrollingText("", null, 24, 25,
        GameCanvasBase.screenWidth - 40, GameCanvasBase.screenHeight - 50);
  }

  public final void enterState() {
    if (state == 0) {
      textBox.setText(textBox.loadPage("/res/data/backdrop.txt", 0));
      textBox.textColor = 3342336;
      textBox.scrollY = 60;
      textBox.enable();
      game.scheduleHold(this, 0, 5000);
    } else if (state == 1) {
      // With currentLevel 3, the menu lists three levels and starts on index 2.
      selected = ((byte) (game.currentLevel - 1));
      blinkFrame = 0;
      itemCount = ((byte) game.currentLevel);
    } else if (state == 2) {
      selected = ((byte) (game.currentLevel - 1));
      // A new loader and thread are made each time state 2 is entered, and draw reads the loader's
      // bar while it runs.
      loader = new LoadingBar(game);
      thread = new Thread(loader);
      thread.start();
    }
  }

  // Toggles the blink frame of the fire sprites in the level menu and the fire transition
  public final void toggleBlink() {
    if ((state == 1) || (state == 3)) {
      blinkFrame = ((byte) (blinkFrame > 0 ? 0 : 1));
    }
  }

  public final void update() {
    if (state == 0) {
      // Scrolling text on start screen
      textBox.scrollY -= 2;
      if ((game.keyState & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
        textBox.scrollY -= 4;
      }
      if (textBox.scrollY < -textBox.contentHeight + 50) {
        syncBattleFlag();
        state = 2;
        textBox.setText("");
        enterState();
      }
    } else if (state == 3) {
      // Fire transition after loading, then hand over to the game
      fireOffset -= 5;
      if (fireOffset <= 0) {
        // fireOffset starts at 50 and drops 5 per frame, so the hand-over comes after ten frames.
        game.originX = 1;
        game.phase = 1;
      }
    }
  }

  // Draws the title screen, including menus (note progress bar is drawn by LoadingBar instance)
  public final void draw(Graphics graphics, int layer) {
    if (state == 0) {
      // Draw title screen and intro text crawler
      graphics.drawImage(background, 0, 0, 0);
      textBox.drawText(graphics);
    } else if (state == 1) {
      graphics.setColor(3484174);
      graphics.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
      graphics.setColor(16771974);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      graphics.setFont(font);
      int glyphWidth = font.charWidth('我');
      for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
        // Rows start at y 50 and sit 35 px apart, centered for a three-glyph name.
        graphics.drawString(menuItems[itemIdx], (GameCanvasBase.screenWidth - glyphWidth * 3) / 2, 50 + itemIdx * 35, 0);
      }
      if (fireAnim != null) {
        // Draw the cursor sprites beside the selected stage
        fireAnim.drawFrame(graphics, blinkFrame, 20, 50 + selected * 35);
        fireAnim.drawFrame(graphics, blinkFrame, 180, 50 + selected * 35);
      }
    } else if (state == 2) {
      graphics.setColor(3484174);
      graphics.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
      graphics.setColor(16771974);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      graphics.setFont(font);
      int glyphWidth = font.charWidth('我');
      graphics.drawString(menuItems[selected], (GameCanvasBase.screenWidth - glyphWidth * 3) / 2, 150, 0);
      loader.drawProgress(graphics);
    } else if (state == 3) {
      // Draw the fire curtain, 7 rows of 7 sprites
      graphics.setColor(0);
      if (fireAnim == null) {
        fireImage = ImageCache.loadImage("other/fire.png");
        fireAnim = new Animation(fireImage, 2, 1);
        ImageCache.releaseImage("other/fire.png");
        fireImage = null;
      }
      for (int rowIdx = 0; rowIdx < 7; rowIdx++) {
        // Each of seven bands 50 px apart is filled black fireOffset tall, with fire sprites 38 px
        // apart along its lower edge. As fireOffset shrinks the bands thin out.
        graphics.fillRect(0, 50 * rowIdx, GameCanvasBase.screenWidth, fireOffset);
        for (int colIdx = 0; colIdx < 7; colIdx++) {
          fireAnim.drawFrame(graphics, blinkFrame, colIdx * 38, fireOffset + 50 * rowIdx - 17);
        }
      }
    }
  }

  // Sets the battle flag for the selected level and clears the ready flag
  private void syncBattleFlag() {
    // Level indexes 2 and 4 set the battle flag, and every other index clears it.
    if ((selected != 2) && (selected != 4)) {
      StoryCanvas.inBattle = false;
    } else {
      StoryCanvas.inBattle = true;
    }
    ready = false;
  }

  // Captures input in state 0 or 1
  public final void handleInput() {
    if (state == 0) {
      // Splash / story state,
      int keyState;
      if (((keyState = game.keyState) & BaseCanvas.KEY_SOFT_L) != 0 || (keyState & 0x100) != 0 || (keyState & 0x800000) != 0) {
        syncBattleFlag();
        state = 2;
        textBox.setText("");
        enterState();
      }
    } else if (state == 1) {
      // Level select menu
      int keyState;
      if (((keyState = game.keyState) & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
        // With three items, up from 0 wraps to 2 and down from 2 gives 0.
        selected = ((byte) (selected > 0 ? selected - 1 : itemCount - 1));
      } else if ((keyState & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
        selected = ((byte) ((selected + 1) % itemCount));
      } else if ((keyState & BaseCanvas.KEY_SOFT_L) != 0 || (keyState & 0x100) != 0 || (keyState & 0x800000) != 0) {
        // Level numbers are one-based, so index 0 is level 1.
        game.currentLevel = (selected + 1);
        game.enterMenu();
        game.closeFight();
        state = 2;
        syncBattleFlag();
        enterState();
      } else if ((keyState & BaseCanvas.KEY_SOFT_R) != 0) {
        selected = 0;
        game.setState(3);
      }
      // The key state is cleared so a held key acts only once. It is cleared again below for the
      // other states.
      game.keyState = 0;
    }
    game.keyState = 0;
  }

}
