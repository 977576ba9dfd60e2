/*
 * Lays out and draws a text message inside a framed box centred on the canvas. show splits the
 * text at newline characters, picks the frame image, and sizes and centres the box from the line
 * count. paint builds the box as a nine-slice from that image and then draws the lines inside it.
 * show must run before paint, which reads the lines, frame and box bounds that show sets.
 */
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
  /**
   * Box bounds in screen pixels, set by show and read by paint.
   */
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;

  public int cursor;
  private String[] lines;
  public MessageBox(GameCanvas canvas)
  {
    this.canvas = canvas;
  }

  //显示消息
  public final void show(int initialCursor, String text, int width)
  {
    // Empty text still yields one empty line, and a trailing newline adds an empty last line.
    cursor = 0;
    int i = 0;
    int lineCount = 0;
    int start = 0;

    // Counts '\n' characters. For example, "a\nb" gives lineCount = 1, then 2 lines.
    while ((start = text.indexOf('\n', start)) != -1) {
      lineCount++;
      start++;
    }
    //行数
    lineCount++;
    start = 0;
    String[] newLines = new String[lineCount];

    //多行信息
    for (i = 0; i < lineCount; i++) {
      int end;
      if ((end = text.indexOf('\n', start)) == -1)
        end = text.length();
      newLines[i] = text.substring(start, end);
      start = end + 1;
    }
    //行信息
    lines = newLines;

    // The canvas's frame image is reused when present; the file is loaded only when it is null.
    frame = canvas.frameImage;
    if (frame == null) {
      frame = ImageUtils.loadImage("/gamemenu-back.png");
    }

    boxWidth = 128;
    // Each line takes the font height plus 5 px, plus 20 px for the borders. Two lines with a 12
    // px font give 2 * 17 + 20 = 54.
    boxHeight = (lines.length * (AboutHelpText.fontHeight + 5) + 20);
    // On a 176 px wide screen, boxX = (176 - 128) >> 1 = 24.
    boxX = (canvas.screenWidth - boxWidth >> 1);
    boxY = (canvas.screenHeight - boxHeight >> 1);
    visible = true;
  }

  //绘图
  public final void paint(Graphics g)
  {
    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    // The four 10x10 corners of the frame image are copied unscaled to the box corners.
    g.drawRegion(frame, 0, 0, 10, 10, Sprite.TRANS_NONE, boxX, boxY, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(frame, frame.getWidth() - 10, 0, 10, 10, Sprite.TRANS_NONE, boxX + boxWidth - 10, boxY, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(frame, 0, frame.getHeight() - 10, 10, 10, Sprite.TRANS_NONE, boxX, boxY + boxHeight - 10, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(frame, frame.getWidth() - 10, frame.getHeight() - 10, 10, 10, Sprite.TRANS_NONE, boxX + boxWidth - 10, boxY + boxHeight - 10, Graphics.TOP | Graphics.LEFT);

    // The top and bottom edges and the centre are tiled in steps of the frame width minus 20, so
    // the image must be wider and taller than 20 px for the steps to be positive. With a 50 px
    // image, the 108 px inner run gets tiles at offsets 10, 40, 70 and 100, and the last is cut to
    // 18 px.
    for (int xpos = boxX + 10; xpos < boxX + boxWidth - 10; xpos += frame.getWidth() - 20) {
      int wn = frame.getWidth() - 20;
      if (xpos + wn > boxX + boxWidth - 10) {
        wn = boxX + boxWidth - 10 - xpos;
      }
      // setClip resets the clip before clipRect narrows it to this tile, so the last tile stops at
      // the inner edge instead of covering a corner.
      g.setClip(0, 0, boxX + boxWidth, boxY + boxHeight);
      g.clipRect(xpos, boxY, wn, boxHeight);
      g.drawRegion(frame, 10, 0, frame.getWidth() - 20, 10, Sprite.TRANS_NONE, xpos, boxY, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(frame, 10, frame.getHeight() - 10, frame.getWidth() - 20, 10, Sprite.TRANS_NONE, xpos, boxY + boxHeight - 10, Graphics.TOP | Graphics.LEFT);

      for (int ypos = boxY + 10; ypos < boxY + boxHeight - 10; ypos += frame.getHeight() - 20) {
        int hn = frame.getHeight() - 20;
        if (ypos + hn > boxY + boxHeight - 10) {
          hn = boxY + boxHeight - 10 - ypos;
        }
        g.setClip(0, 0, boxX + boxWidth, boxY + boxHeight);
        g.clipRect(xpos, ypos, wn, hn);
        g.drawRegion(frame, 10, 10, frame.getWidth() - 20, frame.getHeight() - 20, Sprite.TRANS_NONE, xpos, ypos, Graphics.TOP | Graphics.LEFT);
      }
    }

    // The left and right edges are tiled down the inner height in the same way, clipped to the
    // box.
    for (int ypos = boxY + 10; ypos < boxY + boxHeight - 10; ypos += frame.getHeight() - 20) {
      int hn = frame.getHeight() - 20;
      if (ypos + hn > boxY + boxHeight - 10) {
        hn = boxY + boxHeight - 10 - ypos;
      }
      g.setClip(boxX, boxY, boxWidth, boxHeight);
      g.clipRect(boxX, ypos, boxWidth, hn);
      g.drawRegion(frame, 0, 10, 10, frame.getHeight() - 20, Sprite.TRANS_NONE, boxX, ypos, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(frame, frame.getWidth() - 10, 10, 10, frame.getHeight() - 20, Sprite.TRANS_NONE, boxX + boxWidth - 10, ypos, Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(0);
    // The clip is widened again so the text is not cut by the last tile's clip; an anchor of 0
    // counts as top-left.
    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], boxX + 20, boxY + 12 + i * (AboutHelpText.fontHeight + 5), 0);
    }

  }
}
