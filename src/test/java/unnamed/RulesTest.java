package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, run inside the phone (images and record stores need it). */
public class RulesTest {
    @BeforeClass
    public static void phone() throws Exception {
        Game.start();
    }

    @Test
    public void animationFilesHoldEveryPointTheGameAsksFor() {
        String[] files = { "role", "daimon", "effect" };
        String[] sheets = { "/role.png", "/daimon.png", "/effect.png" };
        int[][] points = { { 4, 4, 4, 2, 2, 4, 2, 4, 4, 4, 4, 2, 2, 5, 1, 1, 1, 1, 1, 1, 2, 2 }, { 2, 2, 2, 2 },
                { 4, 4, 1, 2 } };
        for (int f = 0; f < files.length; f++) {
            ActionSprite sprite = new ActionSprite("/animation/" + files[f] + ".bin", sheets[f]);
            for (int action = 0; action < points[f].length; action++) {
                assertEquals(0, sprite.getActionByte(action, points[f][action] - 1));
                assertEquals(-1, sprite.getActionByte(action, points[f][action]));
            }
            assertEquals(-2, sprite.getActionByte(points[f].length, 0));
            assertEquals(-2, sprite.getActionByte(-1, 0));
        }
    }
}
