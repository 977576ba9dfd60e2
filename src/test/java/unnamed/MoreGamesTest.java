package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** More games quits the MIDlet, so it runs in a JVM of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesOpensItsAddressAndQuits() throws Exception {
        Game.toMenuAtStart();
        // Two rights reach More games; 5 prints its address and quits.
        Game.keys(-4, 2);
        String printed = Game.printedUntilQuit(() -> Game.press(-5));
        assertTrue(printed.contains("http://games.example/more"));
        assertTrue(Game.quit(0));
    }
}
