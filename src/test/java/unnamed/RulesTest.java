/*
 * Checks single game classes against small hand-made maps inside the running emulator, which
 * images and record stores need. phone() starts the game once; grid then overwrites GameMap's
 * static map, so each map test builds its own. Actors come from actor or baby and are stepped with
 * updates, which calls update with null. Positions are pixels on 20-pixel cells, as the worked
 * numbers below show.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on, run inside the phone (images and record stores need it). */
public class RulesTest {
    @BeforeClass
    public static void phone() throws Exception {
        Game.toMenuAtStart();
    }

    /**
     * Puts a map in GameMap's static state: '.' empty, '#' ground, '~' ice, '=' sand, 'H' and 'h'
     * ladder, 'S' top step, 'b' button, 'D' door, 'x' hint box.
     */
    static void grid(String... rows) {
        // keys and codes run in parallel: a character's index in keys picks its code, so '~' at
        // index 2 gives 7. A character missing from keys gives index -1 and throws. The column
        // count comes from the first row, so every row must be that long.
        String keys = ".#~=HSbDxh";
        byte[] codes = { 0, 2, 7, 5, 15, 36, 28, 17, 35, 16 };
        GameMap.mapRows = (byte) rows.length;
        GameMap.mapCols = (byte) rows[0].length();
        GameMap.cells = new byte[rows.length][rows[0].length()];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                GameMap.cells[r][c] = codes[keys.indexOf(rows[r].charAt(c))];
            }
        }
    }

    static Actor actor(int type, int x, int y) {
        Actor a = new Actor(2);
        a.type = (byte) type;
        a.setPosition(x, y);
        return a;
    }

    static void updates(Actor a, int times) {
        for (int i = 0; i < times; i++) {
            a.update(null);
        }
    }

    @Test
    public void animationFilesHoldEveryPointTheGameAsksFor() {
        String[] files = { "role", "daimon", "effect" };
        // One frame count per action. Role's action 13 has 5 frames, so byte (13, 4) is 0 and (13,
        // 5) is -1. An action past the list, or -1, gives -2.
        int[][] points = { { 4, 4, 4, 2, 2, 4, 2, 4, 4, 4, 4, 2, 2, 5, 1, 1, 1, 1, 1, 1, 2, 2 }, { 2, 2, 2, 2 },
                { 4, 4, 1, 2 } };
        for (int f = 0; f < files.length; f++) {
            ActionSprite sprite = new ActionSprite("/animation/" + files[f] + ".bin", "/" + files[f] + ".png");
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
            // Each level must be at least 7 by 7. It must hold exactly one cell 17 and one cell
            // 32, each above a cell coded 1 to 13. On the bottom row the check fails, since cellAt
            // gives -1 below the map.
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

    @Test
    public void gameMapLookupsOffTheMapAndToolCount() {
        // Three rows of four. A lookup one past any edge gives -1. cellAt takes the column first,
        // so (2, 1) is the 'S', code 36. Conversions clamp negatives to 0 and divide by 20, so 45
        // gives column 2.
        grid("hDx.", "..S.", "####");
        assertEquals(-1, GameMap.cellAt(-1, 0));
        assertEquals(-1, GameMap.cellAt(4, 0));
        assertEquals(-1, GameMap.cellAt(0, 3));
        assertEquals(36, GameMap.cellAt(2, 1));
        assertEquals(0, GameMap.toCellColumn(-5));
        assertEquals(0, GameMap.toCellRow(-5));
        assertEquals(2, GameMap.toCellColumn(45));
        // 16 (ladder) and 36 (top step) are not tools; 17 and 35 are.
        assertEquals(2, GameMap.countCells());
    }

    @Test
    public void actorMovesToItsTargetAndStopsAtAWallOnTheGrid() {
        grid("......", "....#.", "######");
        // Column 4 of row 1 is a wall. From x 0 at speed 4, four updates give 16, and the fifth
        // stops at the target 20 with speedX 0.
        Actor box = actor(20, 0, 20);
        box.setTargetAndSpeed(20, 20, 4, 0);
        updates(box, 4);
        assertEquals(16, box.posX);
        updates(box, 1);
        assertEquals(20, box.posX);
        assertEquals(0, box.speedX);
        // At x 60 the next cell right is the wall, so the box stays put and its direction becomes
        // 0. Heading left, it moves one step to 56.
        box.setPosition(60, 20);
        box.setTargetAndSpeed(80, 20, 4, 0);
        updates(box, 1);
        assertEquals(60, box.posX);
        assertEquals(0, box.direction);
        box.setTargetAndSpeed(40, 20, 4, 0);
        updates(box, 1);
        assertEquals(56, box.posX);
    }

    @Test
    public void actorGroundingDependsOnItsType() {
        // Row 1 holds ground, ice, sand, a top step and an empty cell under x 0 to 80. A ball (19)
        // stands on the ground, ice and step. Types 20, 21 and 24 stand only on the ice here.
        grid(".....", "#~=S.");
        int[] xs = { 0, 20, 40, 60, 80 };
        boolean[] ball = { true, true, false, true, false };
        boolean[] box = { false, true, false, false, false };
        for (int i = 0; i < xs.length; i++) {
            assertEquals(ball[i], actor(19, xs[i], 0).checkGrounded(null));
            assertEquals(box[i], actor(20, xs[i], 0).checkGrounded(null));
            assertEquals(box[i], actor(21, xs[i], 0).checkGrounded(null));
            assertEquals(box[i], actor(24, xs[i], 0).checkGrounded(null));
        }
        // Over the empty cell, a type 22 actor stays grounded once its flag is set.
        Actor spring = actor(22, 80, 0);
        spring.grounded = true;
        assertTrue(spring.checkGrounded(null));
    }

    @Test
    public void actorCanMoveUnlessANeighbourWallOrSandHoldsIt() {
        // The box is in column 1 of row 1, beside the wall in column 0, so direction 3 is closed.
        // A type 19 actor in the next cell right blocks direction 4; one a row higher does not.
        grid("......", "#.....", "###=##");
        Actor box = actor(21, 20, 20);
        assertFalse(box.canMove(null, new Actor[0], (byte) 3));
        assertTrue(box.canMove(null, new Actor[0], (byte) 4));
        assertFalse(box.canMove(null, new Actor[] { actor(19, 40, 20) }, (byte) 4));
        assertTrue(box.canMove(null, new Actor[] { actor(19, 40, 0) }, (byte) 4));
        // From x 80, type 34 actors at x 40 and x 100 hold the box; one at x 60 does not.
        box.setPosition(80, 20);
        assertFalse(box.canMove(null, new Actor[] { actor(34, 40, 20) }, (byte) 3));
        assertTrue(box.canMove(null, new Actor[] { actor(34, 60, 20) }, (byte) 3));
        assertFalse(box.canMove(null, new Actor[] { actor(34, 100, 20) }, (byte) 4));
        // A type 20 box on sand stays put; a ball there still rolls.
        assertFalse(actor(20, 60, 20).canMove(null, new Actor[0], (byte) 4));
        assertTrue(actor(19, 60, 20).canMove(null, new Actor[0], (byte) 4));
    }

    @Test
    public void actorActionBouncesBackInFiveSteps() {
        grid("......", "......", "######");
        // After the two startAction calls the direction is still 4. Four updates turn it to 3 with
        // the action pending. The fifth update moves the box from 40 to 30 and resets actionStep
        // to -1.
        Actor box = actor(20, 40, 20);
        box.direction = 4;
        box.startAction((byte) 4);
        box.startAction((byte) 3);
        assertEquals(4, box.direction);
        updates(box, 4);
        assertEquals(3, box.direction);
        assertTrue(box.actionPending);
        updates(box, 1);
        assertEquals(30, box.posX);
        assertEquals(-1, box.actionStep);
        assertFalse(box.actionPending);
        // A type 22 actor with hitCount 2 ends a five-update action with both hitCount and
        // direction at 0.
        Actor spring = actor(22, 0, 20);
        spring.hitCount = 2;
        spring.startAction((byte) 4);
        updates(spring, 5);
        assertEquals(0, spring.hitCount);
        assertEquals(0, spring.direction);
    }

    static Walker baby(int x, int y) {
        Walker w = new Walker(22);
        w.width = 15;
        w.height = 35;
        w.setPosition(x, y);
        w.setAnimation((byte) 0);
        return w;
    }

    @Test
    public void walkerSlidesOnIceOnlyAndIsBouncedThirtyPixels() {
        // Columns 2 to 5 of row 1 are ice and columns 0 and 1 ground. Of the three tries, only x
        // 40 is grounded. Walking from 0 to 20 ends at 20. Sliding from 40 toward 60 ends at 64,
        // one step of 4 past the target.
        grid(".....b", "##~~~~");
        assertFalse(baby(0, 0).checkGrounded(null));
        assertTrue(baby(40, 0).checkGrounded(null));
        assertFalse(baby(100, 0).checkGrounded(null));
        Walker walking = baby(0, 0);
        walking.setTargetAndSpeed(20, 0, 4, 0);
        updates(walking, 6);
        assertEquals(20, walking.posX);
        Walker sliding = baby(40, 0);
        sliding.setTargetAndSpeed(60, 0, 4, 0);
        updates(sliding, 6);
        assertEquals(64, sliding.posX);
        for (int facing = 0; facing < 2; facing++) {
            Walker bounced = baby(40, 0);
            bounced.facingRight = facing == 0;
            bounced.startAction((byte) 4);
            updates(bounced, 2);
            assertEquals(40, bounced.posX);
            updates(bounced, 1);
            // The first two updates leave the baby at 40. On the third, facing right sends it to
            // 10 and facing left to 70.
            assertEquals(facing == 0 ? 10 : 70, bounced.posX);
        }
        assertArrayEquals(new int[] { 40, 60, 0, 22 }, baby(40, 0).getHitbox());
    }

    @Test
    public void demonMovesThroughOpenCellsToTheNextOne() {
        // Row 1 has a ladder in column 2 and a wall in column 4.
        grid("..S...", "..H.#.", "######");
        Demon demon = new Demon(4);
        demon.setPosition(40, 20);
        assertTrue(demon.isBlocked(null, (byte) 1));
        assertFalse(demon.isBlocked(null, (byte) 2));
        assertTrue(demon.isBlocked(null, (byte) 3));
        assertTrue(demon.isBlocked(null, (byte) 4));
        demon.setPosition(60, 20);
        assertFalse(demon.isBlocked(null, (byte) 4));
        demon.setPosition(20, 0);
        assertTrue(demon.isBlocked(null, (byte) 2));
        assertFalse(demon.isBlocked(null, (byte) 1));
        demon.setPosition(20, 20);
        // From (20, 20), heading 4 stops at 60, the x of column 3 before the wall, and heading 3
        // stops at 0. findWallY heading 1 gives 0 and heading 2 gives -1, while from (40, 0)
        // heading 2 gives 20.
        assertEquals(60, demon.findWallX(null, (byte) 4));
        assertEquals(0, demon.findWallX(null, (byte) 3));
        assertEquals(0, demon.findWallY(null, (byte) 1));
        assertEquals(-1, demon.findWallY(null, (byte) 2));
        demon.setPosition(40, 0);
        assertEquals(20, demon.findWallY(null, (byte) 2));
        // At y 25, which is off a row line, findWallX gives -1.
        demon.setPosition(20, 25);
        assertEquals(-1, demon.findWallX(null, (byte) 4));
    }

    @Test
    public void dialogPagesLongLinesAndStopsAtBreaks() {
        // The panel draws images held by the canvas, so they are loaded into its fields first.
        Game.canvas.dialogImage = ImageUtils.loadImage("/dlg.png");
        Game.canvas.motherImage = ImageUtils.loadImage("/mother.png");
        Game.canvas.faceImage = ImageUtils.loadImage("/face.png");
        Image page = Image.createImage(128, 128);
        DialogPanel dialog = new DialogPanel(Game.canvas);
        dialog.setDialogIndex(1);
        dialog.paint(page.getGraphics());
        assertTrue(dialog.advance());
        assertEquals(1, dialog.dialogIdx);
        boolean more = true;
        for (int pages = 0; more && pages < 20; pages++) {
            dialog.paint(page.getGraphics());
            more = dialog.advance();
        }
        // Line 4 ends the first conversation: line 5 starts the next.
        assertEquals(5, dialog.dialogIdx);
        dialog.setDialogIndex(25);
        dialog.paint(page.getGraphics());
        assertFalse(dialog.advance());
        assertEquals(25, dialog.dialogIdx);
    }

    @Test
    public void messageBoxSplitsLinesAndCentresItself() {
        MessageBox box = new MessageBox(Game.canvas);
        box.show(0, "a\nb\nc", 128);
        Image screen = Image.createImage(128, 128);
        box.paint(screen.getGraphics());
        int[] column = new int[128];
        screen.getRGB(column, 0, 1, 5, 0, 1, 128);
        int frame = Game.colour("/gamemenu-back.png");
        // Scans column 5 from both ends for the first and last rows in the frame colour.
        int top = 0;
        while (column[top] != frame) {
            top++;
        }
        int bottom = 127;
        while (column[bottom] != frame) {
            bottom--;
        }
        // With a font height of 12, the box is 3 * 17 + 20 = 71 rows tall and starts at (128 - 71)
        // / 2 = 28.
        int height = 3 * (AboutHelpText.fontHeight + 5) + 20;
        assertEquals(height, bottom - top + 1);
        assertEquals((128 - height) / 2, top);
    }
}
