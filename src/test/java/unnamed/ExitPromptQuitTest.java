package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The exit prompt's quit, from the main menu; quitting needs a JVM of its own. */
public class ExitPromptQuitTest {
    @Test
    public void leftSoftShowsMoreGamesAndRightSoftThereQuits() throws Exception {
        Game.toMenuAtStart();
        // Up wraps to the exit prompt, 5 opens it, and left soft switches it to more games.
        Game.key(-1);
        Game.key(-5);
        Game.key(-6);
        assertTrue(Game.shows("/logo/last.png", 64, 64));
        assertFalse(Game.quit(0));
        String printed = Game.printedUntilQuit(() -> Game.press(-7));
        // Quitting here prints no address.
        assertFalse(printed.contains("http://"));
        assertTrue(Game.quit(0));
    }
}
