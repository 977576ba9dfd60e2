package unnamed;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The one running game of a test JVM, started in MicroEmulator's in-process host. */
final class Game {
    static GameCanvas canvas;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "main.GameMIDlet" });
                }
            });
            host.setDaemon(true);
            host.start();
            long end = System.currentTimeMillis() + 20000;
            while (canvas == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // The MIDlet's constructor makes its Display; asking for one before that would make a
                // second one.
                MIDletAccess access = GameMIDlet.instance == null ? null
                        : MIDletBridge.getMIDletAccess(GameMIDlet.instance);
                if (access != null && access.getDisplayAccess() != null
                        && access.getDisplayAccess().getCurrent() instanceof GameCanvas) {
                    canvas = (GameCanvas) access.getDisplayAccess().getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Runs r on the phone's event thread, where it delivers keys and paints, and waits for it. */
    static void onEventThread(final Runnable r) {
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    static void press(final int code) {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(code);
            }
        });
    }

    static void release(final int code) {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyReleased(code);
            }
        });
    }

    /** Presses and releases a key as the phone does. */
    static void key(int code) {
        press(code);
        release(code);
    }

    /** Waits up to ms for the canvas to reach mode; true if it did. */
    static boolean waitMode(int mode, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (canvas.mode != mode && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return canvas.mode == mode;
    }

    /** What the canvas paints now, as 128 x 128 RGB pixels. */
    static int[] screen() {
        final Image image = Image.createImage(128, 128);
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
            }
        });
        int[] rgb = new int[128 * 128];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** True while the screen shows the dialog box: its colour fills the box's left edge. */
    static boolean dialogShown() {
        return screen()[100 * 128 + 3] == colour("/dlg.png");
    }

    /** Pages the dialog with 5 until it closes. */
    static void pageDialog() {
        while (dialogShown()) {
            key(-5);
        }
    }

    /** Colour of the image at a resource path (the placeholders are one colour each). */
    static int colour(String path) {
        int[] rgb = new int[1];
        try {
            Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return rgb[0];
    }

    /** The in-game menu entry the hand points at, or -1. */
    static int gameMenuCursor() {
        int[] rgb = screen();
        for (int i = 0; i < 5; i++) {
            if (rgb[(23 + 20 * i) * 128 + 32] == colour("/gamemenu-hand.png")) {
                return i;
            }
        }
        return -1;
    }

    /** Brings the game back to the main menu the way a player would. */
    static void toMainMenu() throws InterruptedException {
        for (int tries = 0; tries < 20 && canvas.mode != 4; tries++) {
            switch (canvas.mode) {
                case 6:
                case 7:
                    key(-7);
                    break;
                case 10:
                    key(-6);
                    break;
                case 11:
                    key(-4);
                    key(-5);
                    break;
                case 14:
                    while (gameMenuCursor() != 3) {
                        key(-2);
                    }
                    key(-5);
                    key(-6);
                    break;
                case 16:
                case 18:
                    key(-5);
                    break;
                default:
                    break;
            }
            Thread.sleep(200);
        }
        if (canvas.mode != 4) {
            throw new IllegalStateException("stuck in mode " + canvas.mode);
        }
    }

    /** Record 1 of the game's record store: {levelID, saveLevelID}. */
    static int[] progress() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GiftedBaby", false);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            return new int[] { in.readInt(), in.readInt() };
        } finally {
            store.closeRecordStore();
        }
    }
}
