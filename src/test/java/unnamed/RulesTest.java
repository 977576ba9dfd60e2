package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void everyLevelHasOneDoorAndOneMilkOnGround() {
        GameMap map = new GameMap();
        for (int level = 1; level <= 22; level++) {
            map.loadMap("/" + level + ".map");
            assertTrue("level " + level, GameMap.mapCols >= 7 && GameMap.mapRows >= 7);
            int doors = 0;
            int milks = 0;
            for (int row = 0; row < GameMap.mapRows; row++) {
                for (int col = 0; col < GameMap.mapCols; col++) {
                    int cell = GameMap.cellAt(col, row);
                    if (cell == 17 || cell == 32) {
                        int below = GameMap.cellAt(col, row + 1);
                        assertTrue("level " + level + " ground under " + col + "," + row, below > 0 && below < 14);
                        doors += cell == 17 ? 1 : 0;
                        milks += cell == 32 ? 1 : 0;
                    }
                }
            }
            assertEquals("level " + level, 1, doors);
            assertEquals("level " + level, 1, milks);
        }
    }
}
