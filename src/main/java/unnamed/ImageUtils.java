/*
 * loadImage returns null after logging on failure; drawSprite shows one frame of a sprite sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {
    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("waring:can't find image" + path);
        }
        return image;
    }

    public static void drawSprite(Graphics g, Image image, int dx, int dy,
            int anchor, int srcX, int srcY, int spriteWidth,
            int spriteHeight) {
        // Offsets the sheet by (srcX, srcY) so only that frame falls inside the clip; the clip
        // then becomes a fixed 128 by 128 area.
        g.setClip(dx, dy, spriteWidth, spriteHeight);
        g.drawImage(image, dx - srcX, dy - srcY, anchor);
        g.setClip(0, 0, 128, 128);
    }

}
