/*
 * Shows a full-screen help page: a background image plus fixed help text that can scroll, hidden
 * until show() is called. Each draw call also reads the game's held-key bits. The right soft key
 * hides the page, drops the image and loads the title menu. Up or 2 scrolls back and down or 8
 * scrolls forward, 8 pixels per frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScene extends TextItem {
  public GameCanvasBase game;
    private Image background = null;    
    
    public HelpScene(GameCanvasBase parent) {
        // The text box is 4 pixels narrower and 90 pixels shorter than the screen. The scroll
        // bound in draw() repeats that 90, so the two must change together.
        super(hintText, null, GameCanvasBase.screenWidth-4, GameCanvasBase.screenHeight - 90);
        setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        setPosition(GameCanvasBase.screenWidth/2, GameCanvasBase.screenHeight/2);
        textColor = 0x000000;
        
        game = parent;
        visible = false;
    }

    public void show() {
        // The image is loaded only on the first show() after construction or hide().
        if (background == null) {
            try{
                background = Image.createImage("/res/tBAA/bg2.png");
            }catch(IOException exception){
                exception.printStackTrace();            
            }            
        }
        visible = true;
    }    
    private void hide() {
        visible = false;
        // Clearing the reference lets the image memory be freed; the next show() loads it again.
        background = null;
    }
    
    public void draw(Graphics g, int layer) {
        if (visible) {
            g.drawImage(background, 0, 0, 0);
            super.draw(g, layer);

            // bit flags of the keys currently held
            int keyState = game.keyState;

            // Nothing reacts while the left soft key is held; the exit and scroll checks below run
            // only when it is clear.
            if ((keyState & BaseCanvas.KEY_SOFT_L) == 0) {
                if ((keyState & BaseCanvas.KEY_SOFT_R) != 0) {
                    hide();
                    game.titleMenu.load();
                    // Returning here stops the scroll checks from running once the menu is loaded.
                    return;
                }
                // If up and down are both held, only the upward branch runs.
                if ((keyState & BaseCanvas.KEY_ACTION_UP) == 0 && (keyState & BaseCanvas.KEY_2) == 0) {
                    // scroll down while text remains below the visible area
                    if (((keyState & BaseCanvas.KEY_ACTION_DOWN) != 0 || (keyState & BaseCanvas.KEY_8) != 0)
                            && scrollY + GameCanvasBase.screenHeight - 90 < contentHeight) {
                        // With a 320-pixel screen the view is 230 pixels tall. For 500 pixels of
                        // content, the scroll runs while scrollY plus 230 stays below 500.
                        super.scroll(8);
                    }
                } else if (scrollY > 0) {
                    super.scroll(-8);
                    return;
                }
            }
        }
    }
    
    public static String hintText =
            "游戏帮助：\n" +
            "依娜已经有好几天没有接到男友阿键的电话了，拨打电话也总是提示关机，眼看第六届霹雳杯散打冠军赛已经临近，依娜的训练强度也提了上来，这个时候男友的失踪让依娜的心变得异常不安，总觉得有什么事情将要发生。这天，依娜正走在赶往训练场的路上……\n" + 
            "按键说明：\n" +
            "键0  舍血保命招，当打到敌人时会减血\n" +
            "键1  人物向左跳踢\n" +
            "键3  人物向右跳踢\n" +
            "上或键2  向上或人物向上行走\n" +
            "下或键8  向下或人物向下行走\n" +
            "左或键4  人物向左行走\n" +
            "右或键6  人物向右行走\n" +
            "确定或键5  攻击和确定\n" +
            "连续按确定或5键 连续攻击\n" +
            "左软键  菜单或确定\n" +
            "右软键  返回";

}
