/*
 * Shows a quit confirmation on a 128x128 area and steps through pages on key presses. open makes
 * it visible at page 0. handleKey moves between pages, or hides the prompt again by clearing
 * visible. paint draws whichever page state holds. Confirming on page 0 saves the game, releases
 * the canvas's game and menu resources, and shows a logo page whose keys open a web link or quit
 * the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

//退出提示
public final class ExitPrompt {
  //当前界面
  private byte state;
  //logo
  private Image logo;
  private GameCanvas canvas;

  //是否启用
  public boolean visible;

  public ExitPrompt(GameCanvas canvas)
  {
    this.canvas = canvas;
  }

  /**
   * Draws for a fixed 128x128 area, with the two labels in the bottom corners.
   */
  public final void paint(Graphics g)
  {
    g.setFont(AboutHelpText.font);
    switch (state)
    {
      case 0:
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xFFFF00);
        g.drawString("确定要退出吗？", 64, 64, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确定", 2, 126, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 1:
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // Centres the logo. The subtraction binds before the shift, so a 100 px wide logo lands at
        // x = (128 - 100) >> 1 = 14. logo is loaded just before state becomes 1, so it is set by
        // the time this page is drawn.
        g.drawImage(logo, 128 - logo.getWidth() >> 1, 128 - logo.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        g.drawString("更多精彩游戏", 64, 25, Graphics.TOP | Graphics.HCENTER);
        g.drawString("尽在游戏频道", 64, 51, Graphics.TOP | Graphics.HCENTER);
        g.drawString("wap.moregames.example", 64, 76, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确认", 2, 126, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 2:
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xFFFF00);
        g.drawString("进入更多游戏", 64, 25, Graphics.TOP | Graphics.HCENTER);
        g.drawString("会退出游戏", 64, 51, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是否继续？", 64, 76, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确定", 2, 126, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
        break;

    }
  }

  public final void handleKey(int key)
  {
    // Every inner branch returns, so no outer case falls through into the next.
    switch (state)
    {
      case 0:
        switch (key)
        {
          default:
            return;
          case -6:
            // The game is saved and its images released before the logo is loaded. From page 1
            // there is no way back to the game, only the link or quitting.
            canvas.saveRecord(canvas.saveName);
            canvas.freeGameRes();
            canvas.freeMenuImages();
            logo = ImageUtils.loadImage("/logo/last.png");
            state = 1;
            canvas.repaint();
            // serviceRepaints blocks until the pending paint has run, so the logo page is on
            // screen before this key press finishes.
            canvas.serviceRepaints();
            return;
          case -7:
            visible = false;
            return;
        }

      case 1:
        switch (key)
        {
          default:
            return;
          case -6:
            GameMIDlet.instance.openUrl("http://portal.moregames.example/gamecms/go/jpgd", true);
            return;
          case -7:
            GameMIDlet.instance.quit();
            return;
        }

        case 2:
            switch (key)
            {
              default:
                return;
              case -6:
                GameMIDlet.instance.openUrl("http://portal.moregames.example/gamecms/go/jpgd", true);
                return;
              case -7:
                visible = false;
                return;
            }

    }

  }

  public final void open(int initialState)
  {
    visible = true;
    // Each opening starts again at the confirm page.
    state = 0;
  }
}
