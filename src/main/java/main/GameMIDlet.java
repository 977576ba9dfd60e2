/*
 * MIDlet entry point: the constructor publishes itself through instance and builds the GameCanvas,
 * startApp shows it, pauseApp forwards to its hideNotify, and quit drops the canvas before
 * notifying the platform.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {

    private GameCanvas canvas = null;
    private Display display = null;

    public static GameMIDlet instance;

    public GameMIDlet() { 
        instance = this;
        canvas = new GameCanvas();
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void quit() {
        canvas = null;
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * quit runs in finally, so the MIDlet exits whether platformRequest succeeds or throws.
     */
    public final void openUrl(String url, boolean openSelf) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            quit();
        }
    }
}
