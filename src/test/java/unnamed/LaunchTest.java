/*
 * Checks first launch: the canvas starts in mode 1, reaches mode 4 within 15 s, and record 1 then
 * holds {1, 1}.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void splashLeadsToMainMenuAndCreatesTheRecords() throws Exception {
        GameCanvas canvas = Game.start();
        assertEquals(1, canvas.mode);
        assertTrue(Game.waitMode(4, 15000));
        assertArrayEquals(new int[] { 1, 1 }, Game.progress());
    }
}
