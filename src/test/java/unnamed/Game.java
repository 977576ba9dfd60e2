package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;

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

    /**
     * Synchronized, and only the first call starts the host, so every test in a JVM shares one
     * game, its statics and its records.
     */
    static synchronized GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            // A daemon thread, so the host never keeps the JVM alive. The in-memory record store
            // makes each JVM start without records, and the system class loader gives tests and
            // game the same classes and static fields.
            Thread host = new Thread(() -> Headless.main(
                    new String[] { "--rms", "memory", "--appclassloader", "system", "main.GameMIDlet" }));
            host.setDaemon(true);
            host.start();
            // If no GameCanvas shows within 20 seconds, start returns null.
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

    /** The game started and reached the main menu. */
    static void toMenuAtStart() throws InterruptedException {
        start();
        if (!waitMode(4, 15000)) {
            throw new IllegalStateException("no main menu, mode " + canvas.mode);
        }
    }

    /** Runs r on the phone's event thread, where it delivers keys and paints, and waits for it. */
    static void onEventThread(Runnable r) {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // ran is checked before waiting, so a run that finishes before wait begins is not missed.
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                // This sits in finally so the caller is released even when r throws.
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!ran[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    // On interrupt the caller returns even though r may not have finished.
                    return;
                }
            }
        }
    }

    static void press(int code) {
        onEventThread(() -> canvas.keyPressed(code));
    }

    static void release(int code) {
        onEventThread(() -> canvas.keyReleased(code));
    }

    /** Presses and releases a key as the phone does. */
    static void key(int code) {
        // Press and release each wait for the event thread, so the game sees them in order.
        press(code);
        release(code);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Holds a key down for ms. */
    static void hold(int code, long ms) throws InterruptedException {
        press(code);
        Thread.sleep(ms);
        release(code);
    }

    /** Waits up to ms for the canvas to reach mode; true if it did. */
    static boolean waitMode(int mode, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Polls every 10 ms; false means the mode still differed when time ran out.
        while (canvas.mode != mode && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return canvas.mode == mode;
    }

    /** What the canvas paints now, as 128 x 128 RGB pixels. */
    static int[] screen() {
        // Painted off screen on the event thread, so it never overlaps key handling. Pixel (x, y)
        // sits at y * 128 + x.
        Image image = Image.createImage(128, 128);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        int[] rgb = new int[128 * 128];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** Colour of the image at a resource path (the placeholders are one colour each). */
    static int colour(String path) {
        int[] rgb = new int[1];
        try {
            // Only the top-left pixel is read, and callers compare full ARGB, alpha included.
            Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rgb[0];
    }

    /** True when the screen shows the image's colour at x, y. */
    static boolean shows(String path, int x, int y) {
        return screen()[y * 128 + x] == colour(path);
    }

    /** The top-left pixel {x, y} of the image's colour on screen, or null. */
    static int[] find(String path) {
        int[] rgb = screen();
        int c = colour(path);
        // The scan is row-major, so the topmost match wins, then the leftmost.
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == c) {
                return new int[] { i % 128, i / 128 };
            }
        }
        return null;
    }

    /** Where the baby stands once it has stopped moving on screen. */
    static int[] settled() throws InterruptedException {
        int[] was = null;
        int[] now = find("/role.png");
        // Stops when two finds 300 ms apart agree, or after 25 tries, about 7.5 seconds; it may
        // return null.
        for (int tries = 0; tries < 25 && (now == null || !java.util.Arrays.equals(was, now)); tries++) {
            Thread.sleep(300);
            was = now;
            now = find("/role.png");
        }
        return now;
    }

    /** True while the screen shows the dialog box: its colour fills the box's left edge. */
    static boolean dialogShown() {
        return shows("/dlg.png", 3, 100);
    }

    /** Pages the dialog with 5 until it closes. */
    static void pageDialog() {
        // There is no limit: it keeps pressing while the box's pixel shows.
        while (dialogShown()) {
            key(-5);
        }
    }

    /** The in-game menu entry the hand points at, or -1. */
    static int gameMenuCursor() {
        int[] rgb = screen();
        int hand = colour("/gamemenu-hand.png");
        for (int i = 0; i < 5; i++) {
            // The hand rows lie 20 pixels apart from y 23, at x 32, so entry 2 is at y 63.
            if (rgb[(23 + 20 * i) * 128 + 32] == hand) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Brings the game back to the main menu the way a player would. Out of play the cursor is
     * then on the first entry; back from Help or About it stays on theirs.
     */
    static void toMainMenu() throws InterruptedException {
        // Each round takes one step out of the current mode; unknown modes get only the 200 ms
        // pause.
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
                    // Right then 5 replays and lands in play, which the next round leaves.
                    key(-4);
                    key(-5);
                    break;
                case 14:
                    // 5 on entry 3 opens its box, and left soft confirms it.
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

    /** From the main menu's first entry, opens a level through Stage select, as last played. */
    static void openLevel(int level, int reached) throws Exception {
        // Set first, so Stage select reads it. Down reaches Stage select, the first 5 opens it,
        // and the second opens the highlighted level.
        setProgress(level, reached);
        key(-2);
        key(-5);
        key(-5);
        if (!waitMode(10, 8000)) {
            throw new IllegalStateException("level " + level + " did not open");
        }
    }

    /** Holds a direction until the stage clear box shows, paging any dialog on the way. */
    static boolean playTo(int direction, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (canvas.mode == 10 && System.currentTimeMillis() < end) {
            // Pressed again every 100 ms but released only once, after the loop.
            press(direction);
            Thread.sleep(100);
            pageDialog();
        }
        release(direction);
        // Mode 11 is the stage clear box.
        return waitMode(11, 3000);
    }

    /** Record 1 of the game's record store: {levelID, saveLevelID}. */
    static int[] progress() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GiftedBaby", false);
        try {
            // Two big-endian ints. Opening with false needs the store to exist already; LaunchTest
            // expects the game to create it at start.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            return new int[] { in.readInt(), in.readInt() };
        } finally {
            store.closeRecordStore();
        }
    }

    static void setProgress(int level, int reached) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(level);
        out.writeInt(reached);
        RecordStore store = RecordStore.openRecordStore("GiftedBaby", false);
        try {
            // Record 1 must already exist, because setRecord does not add it.
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        } finally {
            store.closeRecordStore();
        }
    }

    /** A private field of the canvas (the level clock has no other reading). */
    static Field field(String name) throws NoSuchFieldException {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** True once the MIDlet has quit: the host has dropped its context. */
    static boolean quit(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // With ms 0 this checks once.
        while (MIDletBridge.getMIDletContext(GameMIDlet.instance) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return MIDletBridge.getMIDletContext(GameMIDlet.instance) == null;
    }

    /** Runs r, waits for the MIDlet to quit, and returns what was printed meanwhile. */
    static String printedUntilQuit(Runnable r) throws InterruptedException {
        PrintStream original = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Each write goes to both the copy and the console.
        System.setOut(new PrintStream(copy, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                original.write(b, off, len);
            }
        });
        try {
            r.run();
            quit(3000);
        } finally {
            // Restored even when r throws.
            System.setOut(original);
        }
        // Decoded with the platform charset.
        return copy.toString();
    }
}
