/*
 * Drives one shared running game through a player's actions with Game: it presses key codes, then
 * checks the canvas mode, pixels from Game.screen, and record 1 of the record store. phone()
 * starts the game once for the class and waits for mode 4. backToMenu steers back to mode 4 after
 * every test, so each test finds the cursor on the first entry. Tests that open a level first
 * write record 1 with Game.openLevel, so that record is state the tests share. Pixel checks
 * compare one screen point with the single colour of a placeholder image.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's jobs, on one running game. Each test starts on the main menu's first entry and
 * leaves the game there.
 */
public class JobsTest {
    // Stage select points, scaled from PathPoints to the 128 x 128 screen.
    static int pointX(int level) {
        // Shifting left by 7 multiplies by 128, so a point at x 120 on the 240-wide layout lands
        // at 15360 / 240 + 1 = 65.
        return (PathPoints.points[level - 1][0] << 7) / 240 + 1;
    }

    /**
     * The same scaling for a height of 320: y 160 gives 20480 / 320 + 1 = 65.
     */
    static int pointY(int level) {
        return (PathPoints.points[level - 1][1] << 7) / 320 + 1;
    }

    /**
     * Game.start builds the host only while no canvas is held, so every test in this class drives
     * the same game.
     */
    @BeforeClass
    public static void phone() throws Exception {
        Game.toMenuAtStart();
    }

    /**
     * Runs after each test, passed or failed; it throws if mode 4 is not reached within 20 tries,
     * so a stuck state fails that test and not the next one.
     */
    @After
    public void backToMenu() throws Exception {
        Game.toMainMenu();
    }

    @Test
    public void mainMenuCursorWrapsAndFirstEntryStartsANewGame() throws Exception {
        // Up from the first entry wraps to the last, the exit prompt (black), which right soft cancels.
        Game.key(-1);
        Game.key(-5);
        // Masking with 0xffffff drops the alpha byte, so only the RGB value is compared with
        // black.
        assertEquals(0, Game.screen()[64 * 128 + 4] & 0xffffff);
        Game.key(-7);
        assertTrue(Game.shows("/menu/back.png", 4, 64));
        // Down wraps back to the first entry; right three times reaches Help.
        Game.key(-2);
        // After the wrap, three presses of -4 from the first entry reach the entry that opens mode
        // 6.
        Game.keys(-4, 3);
        Game.key(-5);
        assertEquals(6, Game.canvas.mode);
        Game.key(-7);
        assertEquals(4, Game.canvas.mode);
        // Three presses of -3 undo the three of -4, so fire starts a new game, which passes
        // through mode 2 to mode 10.
        Game.keys(-3, 3);
        Game.key(-5);
        assertEquals(2, Game.canvas.mode);
        assertTrue(Game.waitMode(10, 5000));
    }

    @Test
    public void newGamePlaysLevelOneAndContinueKeepsLevelTwo() throws Exception {
        Game.key(-5);
        assertEquals(2, Game.canvas.mode);
        assertTrue(Game.waitMode(10, 5000));
        // The intro dialog shows before the baby does; 5 pages it, then the baby drops in.
        assertTrue(Game.dialogShown());
        // find scans the whole screen, so null means no pixel of the baby's colour is drawn yet.
        assertEquals(null, Game.find("/role.png"));
        Game.key(-5);
        assertTrue(Game.dialogShown());
        Game.pageDialog();
        assertNotNull(Game.find("/role.png"));
        // playTo holds -4 for up to 15 s, paging dialogs on the way, and is true once mode 11
        // follows.
        assertTrue(Game.playTo(-4, 15000));
        // Left soft in mode 11 passes through mode 17 back to play, after which record 1 holds 2
        // for both values.
        Game.key(-6);
        assertEquals(17, Game.canvas.mode);
        assertTrue(Game.waitMode(10, 3000));
        assertArrayEquals(new int[] { 2, 2 }, Game.progress());
        // Stage select reads the record again and offers level 2, not 3.
        Game.toMainMenu();
        Game.key(-2);
        Game.key(-5);
        assertTrue(Game.shows("/stage/choiced.png", pointX(2), pointY(2)));
        assertTrue(Game.shows("/stage/point_close.png", pointX(3), pointY(3)));
    }

    @Test
    public void playKeysWalkToTheWallRebuildAndViewTheMap() throws Exception {
        // Level 12: door at column 7, a wall two columns right; the view is clamped to the map's
        // right edge, so screen x is world x less 72.
        Game.openLevel(12, 12);
        // settled polls every 300 ms until two readings match, so the baby has landed before the
        // key is held.
        Game.settled();
        Game.hold(-4, 1500);
        // The wall is at column 9, so the baby stops in column 8: 8 * 20 - 72 + 4 = 92. The 4 is
        // how far into the cell the first role-coloured pixel lies.
        assertEquals(8 * 20 - 72 + 4, Game.settled()[0]);
        // Key 42 restarts the level and puts the baby back at the door: 7 * 20 - 72 + 4 = 72.
        Game.key(42);
        assertEquals(7 * 20 - 72 + 4, Game.settled()[0]);
        // Map view: arrows show where more map lies; scrolling stops at the map's edges.
        Game.key(35);
        assertTrue(Game.shows("/arrow.png", 10, 66));
        assertFalse(Game.shows("/arrow.png", 110, 66));
        // Holding -3 scrolls to the left edge and holding -1 scrolls to the top. At each edge the
        // arrow on that side goes and the opposite one shows.
        Game.hold(-3, 3000);
        assertFalse(Game.shows("/arrow.png", 10, 66));
        assertTrue(Game.shows("/arrow.png", 110, 66));
        assertTrue(Game.shows("/arrow.png", 66, 10));
        Game.hold(-1, 800);
        assertFalse(Game.shows("/arrow.png", 66, 10));
        assertTrue(Game.shows("/arrow.png", 62, 110));
        Game.key(35);
        assertFalse(Game.shows("/arrow.png", 110, 66));
        assertFalse(Game.shows("/arrow.png", 62, 110));
    }

    @Test
    public void inGameMenuResumesOpensPagesAndAsksBeforeLeaving() throws Exception {
        Game.openLevel(12, 12);
        // gameMenuCursor looks for the hand in five rows, 20 pixels apart. Up from entry 0 wraps
        // to entry 4, and down wraps back.
        Game.key(-6);
        assertEquals(14, Game.canvas.mode);
        assertEquals(0, Game.gameMenuCursor());
        Game.key(-1);
        assertEquals(4, Game.gameMenuCursor());
        Game.key(-2);
        assertEquals(0, Game.gameMenuCursor());
        Game.key(-5);
        assertEquals(10, Game.canvas.mode);
        Game.key(-6);
        Game.key(-7);
        assertEquals(10, Game.canvas.mode);
        Game.key(-6);
        // Entries 1 and 2 open modes 6 and 7. Right soft there returns to mode 14 with the cursor
        // kept, so the next down reaches the next entry.
        for (int entry = 1; entry <= 2; entry++) {
            Game.key(-2);
            Game.key(-5);
            assertEquals(entry == 1 ? 6 : 7, Game.canvas.mode);
            // A scroll before back does not change where back goes.
            Game.key(-2);
            Game.key(-7);
            assertEquals(14, Game.canvas.mode);
        }
        // Back to menu: the message box spans the screen's width; any key but left soft closes it.
        Game.key(-2);
        Game.key(-5);
        assertTrue(Game.shows("/gamemenu-back.png", 2, 64));
        // Down closes the box without moving the cursor. Fire reopens the box, and left soft
        // confirms it, reaching mode 4.
        Game.key(-2);
        assertFalse(Game.shows("/gamemenu-back.png", 2, 64));
        assertEquals(14, Game.canvas.mode);
        assertEquals(3, Game.gameMenuCursor());
        Game.key(-5);
        Game.key(-6);
        assertEquals(4, Game.canvas.mode);
    }

    @Test
    public void restartRebuildsTheToolsAsTheFirstLoadDid() throws Exception {
        // Level 9 has a door and its button, level 18 a box to pick up.
        for (int level : new int[] { 9, 18 }) {
            Game.openLevel(level, level);
            // Keeps the array object itself. The loop below polls up to 50 times, every 20 ms,
            // until the field holds a different object.
            Object first = Game.field("toolList").get(Game.canvas);
            String[] loaded = tools();
            Game.key(42);
            for (int tries = 0; tries < 50 && Game.field("toolList").get(Game.canvas) == first; tries++) {
                Thread.sleep(20);
            }
            Thread.sleep(300);
            assertArrayEquals(loaded, tools());
            Game.toMainMenu();
        }
    }

    /**
     * Reads the private toolList by reflection. Each tool becomes a string of its type, fixed flag
     * and frame count, so two lists compare by value.
     */
    static String[] tools() throws Exception {
        Actor[] tools = (Actor[]) Game.field("toolList").get(Game.canvas);
        String[] kept = new String[tools.length];
        for (int i = 0; i < tools.length; i++) {
            kept[i] = tools[i].type + " fixed " + tools[i].fixed + " frames " + tools[i].frameCount;
        }
        return kept;
    }

    @Test
    public void helpAndAboutScrollBetweenTheirEnds() throws Exception {
        for (int entry = 3; entry <= 4; entry++) {
            Game.keys(-4, entry);
            Game.key(-5);
            assertEquals(entry == 3 ? 6 : 7, Game.canvas.mode);
            int[] top = Game.screen();
            assertFalse(Game.shows("/prenext.png", 64, 2));
            assertTrue(Game.shows("/prenext.png", 64, 104));
            int downs = 0;
            // The post-increment only runs while the arrow shows, so downs counts presses. If the
            // end never comes, the cap makes downs reach 51, which fails the next check.
            while (Game.shows("/prenext.png", 64, 104) && downs++ < 50) {
                Game.key(-2);
            }
            assertTrue(downs < 50);
            assertTrue(Game.shows("/prenext.png", 64, 2));
            int[] bottom = Game.screen();
            // One more down at the end changes nothing. Two extra ups past the top give back the
            // first screen pixel for pixel.
            Game.key(-2);
            assertArrayEquals(bottom, Game.screen());
            Game.keys(-1, downs + 2);
            assertArrayEquals(top, Game.screen());
            Game.key(-7);
            assertEquals(4, Game.canvas.mode);
            // Puts the cursor back on the first entry for the next round and for backToMenu.
            Game.keys(-3, entry);
        }
    }

    @Test
    public void stageSelectOffersTheUnlockedLevels() throws Exception {
        // Record 1 becomes {1, 7}: level 1 is chosen and levels 1 to 7 are open.
        Game.setProgress(1, 7);
        Game.key(-2);
        Game.key(-5);
        assertEquals(16, Game.canvas.mode);
        assertTrue(Game.shows("/stage/choiced.png", pointX(1), pointY(1)));
        assertTrue(Game.shows("/stage/point_open.png", pointX(7), pointY(7)));
        assertTrue(Game.shows("/stage/point_close.png", pointX(8), pointY(8)));
        // Eight presses of -4 stop on level 7 and eight of -3 stop on level 1. A wrapping cursor
        // would have landed on 2 and then 6.
        Game.keys(-4, 8);
        assertTrue(Game.shows("/stage/choiced.png", pointX(7), pointY(7)));
        assertTrue(Game.shows("/stage/point_open.png", pointX(1), pointY(1)));
        Game.keys(-3, 8);
        assertTrue(Game.shows("/stage/choiced.png", pointX(1), pointY(1)));
        Game.keys(-4, 6);
        Game.key(-5);
        assertTrue(Game.waitMode(10, 5000));
        // Levels 7 to 10 have the light blue sky; 1 to 6 a green one.
        assertEquals(0xD0F4FA, Game.screen()[30 * 128 + 120] & 0xffffff);
    }

    @Test
    public void stageClearReplaysOrContinuesToTheEnding() throws Exception {
        Game.openLevel(22, 22);
        int[] door = Game.settled();
        assertTrue(Game.playTo(-4, 15000));
        // The chosen word is blue: Continue on the left, Replay on the right.
        assertTrue(blue(14, 40));
        // -4 moves the choice to Replay and -3 moves it back. -4 then fire replays the level from
        // the same start.
        Game.key(-4);
        assertTrue(blue(89, 115));
        assertFalse(blue(14, 40));
        Game.key(-3);
        assertTrue(blue(14, 40));
        Game.key(-4);
        Game.key(-5);
        assertEquals(10, Game.canvas.mode);
        assertArrayEquals(door, Game.settled());
        assertTrue(Game.playTo(-4, 15000));
        // Fire on the preselected left word after level 22 leads to mode 18, which down leaves for
        // mode 4.
        Game.key(-5);
        assertEquals(18, Game.canvas.mode);
        Game.key(-2);
        assertEquals(4, Game.canvas.mode);
    }

    /**
     * Looks in rows 74 to 89 for a pixel with blue above 160 and green and red below 80. 0x2040C0
     * passes; 0x8080FF fails on its red of 128.
     */
    static boolean blue(int fromX, int toX) {
        int[] rgb = Game.screen();
        for (int y = 74; y < 90; y++) {
            for (int x = fromX; x < toX; x++) {
                int c = rgb[y * 128 + x];
                if ((c & 0xff) > 160 && (c >> 8 & 0xff) < 80 && (c >> 16 & 0xff) < 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void runningOutOfTimeFailsTheLevel() throws Exception {
        Game.openLevel(12, 12);
        // Sets the private clock to 199000 by reflection; the level must then end within 6 s, back
        // in mode 4.
        Game.field("elapsedTime").setLong(Game.canvas, 199000L);
        assertTrue(Game.waitMode(4, 6000));
    }

    @Test
    public void theDemonCatchingTheBabyFailsTheLevel() throws Exception {
        Game.openLevel(14, 14);
        assertTrue(Game.waitMode(4, 12000));
    }

    @Test
    public void hidingTheCanvasPausesTheClockUntilStar() throws Exception {
        Game.openLevel(12, 12);
        Thread.sleep(500);
        // Called on the event thread, where the phone calls it. The paused screen has white at
        // (10, 64) and black at (30, 30).
        Game.onEventThread(() -> Game.canvas.hideNotify());
        int[] paused = Game.screen();
        assertEquals(0xffffff, paused[64 * 128 + 10] & 0xffffff);
        assertEquals(0, paused[30 * 128 + 30] & 0xffffff);
        // The clock must hold still for 500 ms while paused, then move after key 42, with a
        // changed picture.
        long clock = Game.field("elapsedTime").getLong(Game.canvas);
        Thread.sleep(500);
        assertEquals(clock, Game.field("elapsedTime").getLong(Game.canvas));
        Game.key(42);
        Thread.sleep(500);
        assertTrue(Game.field("elapsedTime").getLong(Game.canvas) > clock);
        assertFalse(Arrays.equals(paused, Game.screen()));
    }
}
