package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Manages the player sprite state and draws it
public final class SpriteLayer extends Actor {

  public Animation overlay = null;
  public Image healthBarImage = null;
  public short[][] frameBoxes;
  public short[][] altFrameBoxes;
  public short[][] frameOffsets;
  public short[][] altFrameOffsets;
  public int[] rightFrames;
  public int[] leftFrames;
  public int[] upFrames;
  public int[] downFrames;
  public int[] idleFrames;
  public int[] hurtFrames;
  public int[] altIdleFrames;
  public int[] altRightFrames;
  public int[] altLeftFrames;
  public int[] altUpFrames;
  public int[] altDownFrames;
  public int[] deathFrames;
  public int maxHealth = 58;
  public int health = 58;
  public boolean showHealthBar = true;
  public boolean hurt = false;
  public boolean knockedDown = false;
  public boolean leaping = false;
  public boolean punching = false;
  public boolean attacking = false;
  public boolean charging = false;
  public boolean attackLanded = false;
  public boolean alternateFrames = false;
  public int moveRightStep = 4;
  public int moveLeftStep = 4;
  public int moveUpStep = 4;
  public int moveDownStep = 4;

  public SpriteLayer() {}

  public SpriteLayer(Animation spriteSheet, short[][] boxes) {
    // Load the sprite sheet and set the hitbox layout for the player.
    super(spriteSheet);
    this.frameBoxes = boxes;

  }

  // Sets the sprite position.
  public final void setPosition(int x, int y) {
    originX = x;
    originY = y;
  }

  // Resets player's hitbox, called by render loop based on currently displayed frame.
  private void updateHitbox(int frameIdx) {
    if (frameBoxes == null)
      return;
    // The alternate tables are used only when alternateFrames is set; both offset arrays must be
    // at least as long as their box arrays.
    if (!alternateFrames) {
      // Regular frames
      if (frameIdx < frameBoxes.length)
        setBox(frameBoxes[frameIdx][0] + frameOffsets[frameIdx][0],
            frameBoxes[frameIdx][1] + frameOffsets[frameIdx][1],
            frameBoxes[frameIdx][2],
            frameBoxes[frameIdx][3]);
    } else {
      // Mirror mode (facing opposite direction)
      if (frameIdx < altFrameBoxes.length)
        setBox(altFrameBoxes[frameIdx][0] + altFrameOffsets[frameIdx][0],
            altFrameBoxes[frameIdx][1] + altFrameOffsets[frameIdx][1],
            altFrameBoxes[frameIdx][2],
            altFrameBoxes[frameIdx][3]);
    }
  }

  // Moves the sprite one step in the given direction and advances to the next sprite frame.
  public final void move(int direction, boolean wrapFrames) {
    if (!alternateFrames) {
      setFrames(rightFrames);
    } else {
      setFrames(altIdleFrames);
    }
    switch (direction) {
      case 0:
        originX += moveRightStep;
        // With wrapFrames, reaching the right edge turns alternate frames off, and reaching the
        // left edge turns them on.
        if (wrapFrames && originX >= GameCanvasBase.screenWidth) {
          alternateFrames = false;
        }
      break;
      case 1:
        originX -= moveLeftStep;
        if (wrapFrames && originX <= 0) {
          alternateFrames = true;
        }
      break;
      case 2:
        // Upward movement only while below y 90
        if (originY > 90) {
          originY -= moveUpStep;
        }
      break;
      case 3:
        // Downward movement only while above y 220
        if (originY < 220) {
          originY += moveDownStep;
        }
      break;
    }
    nextFrame();
  }

  // Draws the sprite and (if active) the stat bars for it.
  public final void paint(Graphics g) {
    // Without a frames sequence, frame is used directly as the image index.
    int imgId = (frames == null ? frame : frames[frame]);

    updateHitbox(imgId);
    if(!alternateFrames) {
      if (sprite != null) {
        sprite.drawRect(g, imgId, originX + frameOffsets[imgId][0], originY + frameOffsets[imgId][1]);
      }
    } else {
      if (overlay != null) {
        overlay.drawRect(g, imgId, originX + altFrameOffsets[imgId][0], originY + altFrameOffsets[imgId][1]);
      }
    }

    if ((StoryCanvas.inBattle) && (showHealthBar) && (healthBarImage != null)) {
      g.drawImage(healthBarImage, GameCanvasBase.screenWidth - healthBarImage.getWidth(), 5, 0);
      g.setColor(16306192);
      // maxHealth is the boss's health left and health its full 58: the bar is drawn maxHealth
      // wide and shifted right by the lost health, so it shrinks from the left.
      g.fillRect(GameCanvasBase.screenWidth - healthBarImage.getWidth() + (health - maxHealth), 15, maxHealth, 2);
    }
  }

}
