/*
 * Runs the startup splash on the game canvas and then hands control to the loader. runSplash shows
 * the logo for two seconds, then advances frameIndex once a second through two frames, optionally
 * starting music, while paint draws whatever the static flags showLogo, running and frameIndex
 * select. However the loop ends, runSplash releases the images, starts the loader, waits for
 * loaderDone and sets the canvas mode to 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class SplashScreen {

    private int width;
    private int height;
    private GameCanvas gameScreen;
    /**
     * Static, as are the flags and frameIndex below, so their values carry over to any later
     * SplashScreen instead of resetting per instance.
     */
    private static boolean soundReady = false;

    private static boolean paused = false;
    private static boolean running = true;
    private static boolean showLogo = true;

    private Image logo, extraImage;
    private long lastFrameTime = 0;

    /**
     * Minimum spacing in milliseconds between loop iterations.
     */
    private static int frameDelay = 40;

    private Image[] logoFrames;

    private static int frameIndex = 0;

    public SplashScreen(GameCanvas screen) {
        int[] y = { 35, 88, 140 };

        int[] frame = { 16, 14, 5, 1, -3, -2, 2 };

        int[] frame2 = { 16, 12, 2, -8, -12 };

        int[] x = { 18, 15, -2, 0 };

        gameScreen = screen;
        // Fixed 128 by 128 area used for clipping, clearing and centring.
        width = 128;
        height = 128;
        loadImages();
    }

    public final void handleKey(int key) {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        if (showLogo) {
            g.drawImage(logo, width >> 1, height >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // runSplash moves frameIndex past the last frame just before it clears running.
        if (running && frameIndex < logoFrames.length) {
            g.drawImage(
                    logoFrames[frameIndex],
                    width - logoFrames[frameIndex].getWidth() >> 1,
                    height - logoFrames[frameIndex].getHeight() >> 1,
                    0);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    private synchronized void reset() {
    }

    public final void runSplash() {
        try {
            if (showLogo) {
                gameScreen.repaint();
                gameScreen.serviceRepaints();
                Thread.sleep(2000);
                showLogo = false;
            }
            while (running) {
                // Music starts only on the first iteration and only if soundReady is set; state
                // checks walk the player from unrealized through prefetched to started, and any
                // media error is ignored.
                if (frameIndex == 0 && soundReady) {
                    SoundPlayer backgroundMusic = new SoundPlayer(
                            "/logo/sound1.mp3", 1, "audio/mpeg");
                    try {
                        if (backgroundMusic.player.getState() == Player.UNREALIZED)
                            backgroundMusic.player.realize();
                        if (backgroundMusic.player.getState() == Player.REALIZED)
                            backgroundMusic.player.prefetch();
                        if (backgroundMusic.player.getState() == Player.PREFETCHED)
                            backgroundMusic.player.start();
                    } catch (Exception e) {
                    }
                    gameScreen.soundOn = soundReady;
                }
                gameScreen.repaint();
                gameScreen.serviceRepaints();
                Thread.sleep(1000);
                frameIndex++;
                /*
                 * ======= Frame Limits ======
                 */
                if (lastFrameTime != 0) {
                    long frameElapsed = System.currentTimeMillis()
                            - lastFrameTime;
                    if (frameElapsed < frameDelay)
                        Thread.sleep(frameDelay - frameElapsed);
                }
                lastFrameTime = System.currentTimeMillis();
                /*
                 * ===========================
                 */
                if (frameIndex >= 2) {
                    running = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            /*
             * Reset the logo screen. Go to next screen.
             */
            reset();
            // Runs however the try ends, including after an exception.
            releaseImages();
            gameScreen.startLoader();
            // Waits for the loader thread to report it is running before switching mode; this
            // blocks until loaderDone turns true.
            while (!gameScreen.loaderDone) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // Mode 4 is set only after the loader reports it has started.
            gameScreen.mode = 4;
        }
    }

    private void loadImages() {
        try {
            logo = Image.createImage("/logo/gameLogo.png");
            // Loads logo2.png and logo3.png into slots 0 and 1; a failure leaves later slots null
            // and is only logged.
            logoFrames = new Image[2];
            for (int i = 2; i < 4; i++)
                logoFrames[i - 2] = Image
                        .createImage("/logo/logo" + i + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseImages() {
        logo = null;
        extraImage = null;
        logoFrames = null;
    }
}
