/*
 * An in-game options dialog with a four-entry main view, a two-entry music view (sound on or off)
 * and a confirmation for returning to the title menu. open loads the background and menu sheets,
 * resets the cursor and schedules event 0 every 500 ms, which makes the music highlight blink.
 * handleInput and draw both branch on mode. close cancels that event and drops every image, so the
 * next open loads them again. The music sheets are loaded only on the first draw in mode 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScene extends DialogBox {

  public StoryCanvas game = null;
  public Image background;
  public Image secMenuImage1;
  public Image secMenuImage2;
  public Image secMusicImage1;
  public Image secMusicImage2;
  public Animation menuSprite1;
  public Animation menuSprite2;
  public Animation musicSprite1;
  public Animation musicSprite2;
  /**
   * Highlighted main-menu row, from 0 to itemCount - 1.
   */
  public int cursor = 0;
  /**
   * 0 means sound on and 1 means sound off, as confirmMusic applies them.
   */
  public int musicCursor = 0;
  public int itemCount = 4;
  public boolean toggled;

  // Current view: 0 main menu, 1 music options, 3 return confirmation
  public int mode;

  // Point the background is centered on
  public int centerX;
  public int centerY;

  // Offset of the menu items from the dialog origin
  public int itemOffsetX;
  public int itemOffsetY;
  public int rowHeight;

  public OptionsScene(StoryCanvas gameCanvas) {
    game = gameCanvas;
    visible = false;
    centerX = GameCanvasBase.screenWidth / 2;
    centerY = GameCanvasBase.screenHeight / 2;
    // Centers the 130 x 142 dialog, and the rows are laid out from this origin.
    originX = (GameCanvasBase.screenWidth - 130) / 2;
    originY = (GameCanvasBase.screenHeight - 142) / 2;
    rowHeight = 25;
  }

  public final void update(int id, int tick) {
    switch (id) {
      case 0:
        // Every 500 ms event flips toggled, which makes the highlighted music entry blink.
        toggled = !toggled;
      break;
    }
  }

  // Loads the menu images and opens the options menu
  public final void open() {
    if (background == null) {
      try {
        background = Image.createImage("/res/tBAA/bg.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (secMenuImage1 == null) {
      try {
        secMenuImage1 = Image.createImage("/res/tBAA/secmenu1.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
      menuSprite1 = new Animation(secMenuImage1, 1, 4);
    }

    if (secMenuImage2 == null) {
      try {
        secMenuImage2 = Image.createImage("/res/tBAA/secmenu2.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
      menuSprite2 = new Animation(secMenuImage2, 1, 4);
    }

    cursor = 0;
    musicCursor = MusicMenu.selected;
    mode = 0;
    visible = true;

    // Event 0 every 500 ms toggles the music option highlight
    game.schedule(this, 0, 500);
  }

  private void close() {
    visible = false;
    // Stops the blink event that open scheduled. The images are nulled so they can be reclaimed.
    game.cancel(this, 0);
    background = null;
    secMenuImage1 = null;
    menuSprite1 = null;
    secMenuImage2 = null;
    menuSprite2 = null;
    secMusicImage1 = null;
    musicSprite1 = null;
    secMusicImage2 = null;
    musicSprite2 = null;
  }

  // Checks for user input and changes the view based on what they choose.
  public final void handleInput(int keyCode) {
    if (!visible)
      return;
    int keyState = game.keyState;
    if (mode == 0) {
      // The left soft key activates the highlighted entry. The right soft key acts as entry 0,
      // which closes the dialog.
      if ((keyState & BaseCanvas.KEY_SOFT_L) != 0) {
        selectMenuItem(cursor);
      } else if ((keyState & BaseCanvas.KEY_SOFT_R) != 0)
        selectMenuItem(0);
      else if ((keyState & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
        // With four items, up from row 0 wraps to 3 and down from row 3 gives (3 + 1) % 4 = 0.
        cursor = (cursor > 0 ? cursor - 1 : itemCount - 1);
      } else if ((keyState & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
        cursor = ((cursor + 1) % itemCount);
      } else if ((keyState & 0x800100) != 0) {
        selectMenuItem(cursor);
      }
    } else if (mode == 1) {
      if ((keyState & BaseCanvas.KEY_SOFT_L) != 0) {
        confirmMusic();
      } else if ((keyState & BaseCanvas.KEY_SOFT_R) != 0) {
        mode = 0;
      } else if ((keyState & (BaseCanvas.KEY_ACTION_UP | BaseCanvas.KEY_2)) != 0) {
        // The two music rows wrap: up from 0 gives 1, and down from 1 gives (1 + 1) % 2 = 0.
        musicCursor = (musicCursor > 0 ? musicCursor - 1 : 1);
      } else if ((keyState & (BaseCanvas.KEY_ACTION_DOWN | BaseCanvas.KEY_8)) != 0) {
        musicCursor = ((musicCursor + 1) % 2);
      } else if ((keyState & 0x800100) != 0) {
        confirmMusic();
      }
    } else if (mode == 3) {
      // The confirmation reads the raw keyCode rather than keyState. -6 matches the yes label
      // drawn bottom left, and -7 matches the no label drawn bottom right.
      if (keyCode == -6) {
        close();
        // The title menu selection is reset to its first entry before scene 3 is shown.
        TitleMenu.selected = 0;
        game.setScene(3);
      } else if (keyCode == -7) {
        mode = 0;
      }
    }
  }

  // Draws options menu elements. The sprite sheets and background image are referenced from memory.
  // They are expected to have already initialized by open().
  public final void draw(Graphics graphics, int layer) {
    if (!visible)
      return;
    // The background is drawn centered in every mode. Mode 3 then paints over it with a
    // full-screen black fill.
    graphics.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

    // Top-level options menu
    if (mode == 0) {
      itemOffsetX = 30;
      itemOffsetY = 22;
      for (int loopIdx = 0; loopIdx < 4; loopIdx++) {
        // All four rows are drawn from the first sheet, then the cursor row is drawn again from
        // the second sheet to highlight it. For example, cursor 2 is drawn at originY + 22 + 50.
        menuSprite1.drawFrame(graphics, loopIdx, originX + itemOffsetX, originY + itemOffsetY + loopIdx * rowHeight);
      }
      menuSprite2.drawFrame(graphics, cursor, originX + itemOffsetX, originY + itemOffsetY + cursor * rowHeight);
    } else if (mode == 1) {
      // Music options
      itemOffsetX = 30;
      itemOffsetY = 47;
      // These sheets stay loaded until close, so later frames in mode 1 skip the load.
      if (secMusicImage1 == null) {
        try {
          secMusicImage1 = Image.createImage("/res/tBAA/secmusic1.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
        musicSprite1 = new Animation(secMusicImage1, 1, 2);
      }
      if (secMusicImage2 == null) {
        try {
          secMusicImage2 = Image.createImage("/res/tBAA/secmusic2.png");
        } catch (IOException e) {
          e.printStackTrace();
        }
        musicSprite2 = new Animation(secMusicImage2, 1, 2);
      }
      // The highlighted row is drawn with the sheet that toggled selects, so only the current row
      // blinks.
      if (musicCursor == 0) {
        if (toggled)
          musicSprite1.drawFrame(graphics, 0, originX + itemOffsetX, originY + itemOffsetY);
        else {
          musicSprite2.drawFrame(graphics, 0, originX + itemOffsetX, originY + itemOffsetY);
        }
        musicSprite1.drawFrame(graphics, 1, originX + itemOffsetX, originY + itemOffsetY + rowHeight);
      } else if (musicCursor == 1) {
        musicSprite1.drawFrame(graphics, 0, originX + itemOffsetX, originY + itemOffsetY);
        if (toggled)
          musicSprite1.drawFrame(graphics, 1, originX + itemOffsetX, originY + itemOffsetY + rowHeight);
        else
          musicSprite2.drawFrame(graphics, 1, originX + itemOffsetX, originY + itemOffsetY + rowHeight);
      }
    } else if (mode == 3) {
      // Return-to-main-menu confirmation
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
      graphics.setColor(16777215);
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // The width of one wide glyph is the unit for centering the prompt and right-aligning the no
      // label.
      int glyphWidth = graphics.getFont().charWidth('啊');
      int lineHeight = graphics.getFont().getHeight();
      // Centered for the prompt's 8 wide glyphs using one glyph width.
      graphics.drawString("你确定回主菜单？", (GameCanvasBase.screenWidth - 8 * glyphWidth) / 2, GameCanvasBase.screenHeight / 3 - 5, 0);
      graphics.drawString("是", 0, GameCanvasBase.screenHeight - lineHeight, 0);
      graphics.drawString("否", GameCanvasBase.screenWidth - glyphWidth, GameCanvasBase.screenHeight - lineHeight, 0);
    }
  }

  // Handles the chosen main menu entry
  private void selectMenuItem(int selectionId) {
    switch (selectionId) {
      // Entry 0 sets game.originX to 1 and switches to scene 0. Entry 1 switches to scene 1. Entry
      // 2 opens the music view preset from the current sound state. Entry 3 opens the
      // confirmation.
      case 0:
        close();
        game.originX = 1;
        game.setScene(selectionId);
      break;
      case 1:
        close();
        game.setScene(selectionId);
      break;
      case 2:
        // Sound enabled preselects row 0 (on), otherwise row 1 (off).
        musicCursor = (game.soundEnabled ? 0 : 1);
        mode = 1;
      break;
      case 3:
        mode = 3;
      break;
    }
  }

  // Turns sound on or off based on user input.
  private void confirmMusic() {
    // Confirming always returns to the main view. Row 0 enables sound and stores 1 in MusicMenu,
    // while row 1 disables it and stores 0.
    mode = 0;
    if (musicCursor == 0) {
      MusicMenu.selected = 1;
      MusicMenu.savedChoice = 1;
      game.setSoundEnabled(true);
    } else if (musicCursor == 1) {
      MusicMenu.selected = 0;
      MusicMenu.savedChoice = 0;
      game.setSoundEnabled(false);
    }
  }

}
