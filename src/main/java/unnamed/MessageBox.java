package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//消息框显示
public final class MessageBox{
  public GameCanvas canvas;
  //显示
  public boolean visible;
  //消息框图片
  private Image frame;
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;

  public int cursor;
  private String[] lines;
  public MessageBox(GameCanvas crGameCanvas)
  {
    canvas = crGameCanvas;
  }

  //显示消息
  public final void show(int paramInt1, String paramString, int paramInt2)
  {
    cursor = 0;
    int i = 0;
    int j = 0;
    String str1 = paramString;
    int k = 0;

    // Counts '\n' characters. For example, "a\nb" gives j = 1, then 2 lines.
    while ((k = str1.indexOf('\n', k)) != -1) {
      j++;
      k++;
    }
    //行数
    j++;
    // A trailing newline yields an empty last line. An empty string yields one empty line.
    k = 0;
    String[] arrayOfString = new String[j];

    //多行信息
    for (i = 0; i < j; i++) {
      int end;
      if ((end = str1.indexOf('\n', k)) == -1)
        end = str1.length();
      arrayOfString[i] = str1.substring(k, end);
      k = end + 1;
    }
    //行信息
    lines = arrayOfString;

    // Reuses the canvas's image when it has one, and loads from file only otherwise.
    frame = canvas.frameImage;
    if (frame == null) {
      frame = ImageUtils.loadImage("/gamemenu-back.png");
    }

    boxWidth = 128;
    // Lines use fontHeight+5 each, plus 20 padding. For example, 2 lines with fontHeight 12 give
    // 54.
    boxHeight = (lines.length * (AboutHelpText.fontHeight + 5) + 20);
    // The shift applies after subtraction, so the box is centred on screen.
    boxX = (canvas.screenWidth - boxWidth >> 1);
    boxY = (canvas.screenHeight - boxHeight >> 1);
    visible = true;
  }

  //绘图
  public final void paint(Graphics paramGraphics)
  {
    // Nine-slice frame: 10 px corners stay fixed, and the edges and centre are tiled.
    int i = boxX;
    int j = boxY;
    int k = boxWidth;
    int m = boxHeight;

    paramGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    paramGraphics.drawRegion(frame, 0, 0, 10, 10, Sprite.TRANS_NONE, i, j, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawRegion(frame, frame.getWidth() - 10, 0, 10, 10, Sprite.TRANS_NONE, i + k - 10, j, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawRegion(frame, 0, frame.getHeight() - 10, 10, 10, Sprite.TRANS_NONE, i, j + m - 10, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawRegion(frame, frame.getWidth() - 10, frame.getHeight() - 10, 10, 10, Sprite.TRANS_NONE, i + k - 10, j + m - 10, Graphics.TOP | Graphics.LEFT);

    // Tiles come in pieces of frame width minus 20. The last piece is clipped to what remains.
    for (int n = i + 10; n < i + k - 10; n += frame.getWidth() - 20) {
      int i1 = frame.getWidth() - 20;
      if (n + i1 > i + k - 10) {
        i1 = i + k - 10 - n;
      }
      paramGraphics.setClip(0, 0, i + k, j + m);
      paramGraphics.clipRect(n, j + m - m, i1, m);
      paramGraphics.drawRegion(frame, 10, 0, frame.getWidth() - 20, 10, Sprite.TRANS_NONE, n, j + m - m, Graphics.TOP | Graphics.LEFT);
      paramGraphics.drawRegion(frame, 10, frame.getHeight() - 10, frame.getWidth() - 20, 10, Sprite.TRANS_NONE, n, j + m - 10, Graphics.TOP | Graphics.LEFT);

      for (int i2 = j + m - m + 10; i2 < j + m - 10; i2 += frame.getHeight() - 20) {
        int i3 = frame.getHeight() - 20;
        if (i2 + i3 > j + m - 10) {
          i3 = j + m - 10 - i2;
        }
        paramGraphics.setClip(0, 0, i + k, j + m);
        paramGraphics.clipRect(n, i2, i1, i3);
        paramGraphics.drawRegion(frame, 10, 10, frame.getWidth() - 20, frame.getHeight() - 20, Sprite.TRANS_NONE, n, i2, Graphics.TOP | Graphics.LEFT);
      }
    }

    for (int i3 = j + m - m + 10; i3 < j + m - 10; i3 += frame.getHeight() - 20) {
      int i1 = frame.getHeight() - 20;
      if (i3 + i1 > j + m - 10) {
        i1 = j + m - 10 - i3;
      }
      // Left and right edges are tiled vertically, clipped to the box.
      paramGraphics.setClip(i, j, k, m);
      paramGraphics.clipRect(i, i3, k, i1);
      paramGraphics.drawRegion(frame, 0, 10, 10, frame.getHeight() - 20, Sprite.TRANS_NONE, i, i3, Graphics.TOP | Graphics.LEFT);
      paramGraphics.drawRegion(frame, frame.getWidth() - 10, 10, 10, frame.getHeight() - 20, Sprite.TRANS_NONE, i + k - 10, i3, Graphics.TOP | Graphics.LEFT);
    }

    paramGraphics.setColor(0);
    // Clears the tiling clip before the text is drawn.
    paramGraphics.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    for (int i3 = 0; i3 < lines.length; i3++) {
      paramGraphics.drawString(lines[i3], boxX + 20, boxY + 12 + i3 * (AboutHelpText.fontHeight + 5), 0);
    }

  }
}
