package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's jobs, on one running game; each test starts and ends on the main menu. */
public class JobsTest {
    @BeforeClass
    public static void phone() throws Exception {
        Game.start();
        assertTrue(Game.waitMode(4, 15000));
    }

    @Test
    public void newGameClearsLevelOneAndContinuesToLevelTwo() throws Exception {
        Game.key(-5);
        assertTrue(Game.waitMode(10, 8000));
        assertTrue(Game.dialogShown());
        Game.pageDialog();
        // Right is held; the hint box on the way opens a dialog, paged like the intro.
        long end = System.currentTimeMillis() + 15000;
        while (Game.canvas.mode == 10 && System.currentTimeMillis() < end) {
            Game.press(-4);
            Thread.sleep(100);
            Game.pageDialog();
        }
        Game.release(-4);
        assertTrue(Game.waitMode(11, 3000));
        Game.key(-6);
        assertTrue(Game.waitMode(17, 1000));
        assertTrue(Game.waitMode(10, 3000));
        assertArrayEquals(new int[] { 2, 2 }, Game.progress());
        Game.toMainMenu();
    }
}
