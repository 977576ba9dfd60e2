/*
 * Demon is an Actor with its own simpler update, a fixed hitbox shape and scans over GameMap
 * cells. update moves posX and posY toward their targets and cycles slot animation, but does
 * nothing else while the shared static pauseTicks is positive. isBlocked tests the cell beside the
 * actor in directions 1-4. findWallX and findWallY scan the actor's row or column past its own
 * cell to the first cell with a matching code and return that cell's pixel coordinate.
 */
package unnamed;

public final class Demon extends Actor {
    /**
     * Shared by every Demon, and each update call on any Demon lowers it by one; e.g. with three
     * demons updated per frame, a value of 6 pauses them all for two frames.
     */
    public static byte pauseTicks = 0;

    /**
     * The argument is ignored, and type stays -1. Four animation slots are reserved.
     */
    public Demon(int animSlots) {
        super(4);
    }

    /**
     * Unlike Actor.update, this runs no map checks, action steps or direction-based frames, and it
     * clears vertical speed only when not grounded.
     */
    public final void update(GameMap map) {
        if (pauseTicks > 0) {
            --pauseTicks;
        } else {
            if (speedX > 0 && posX != targetX && targetX != -1) {
                if (posX > targetX) {
                    posX -= speedX;
                } else {
                    posX += speedX;
                }
            }

            if (speedY > 0 && posY != targetY && targetY != -1) {
                if (posY > targetY) {
                    posY -= speedY;
                } else {
                    posY += speedY;
                }
            }

            if (!grounded && (posX == targetX || targetX == -1)) {
                speedX = 0;
            }

            if (!grounded && (posY == targetY || targetY == -1)) {
                speedY = 0;
            }

            if (animating) {
                ++frame;
                if (frame >= slots[animIndex][1]) {
                    frame = 0;
                }
            }

        }
    }

    /**
     * Ignores offsets and makes the box 5 pixels wider and 13 shorter; e.g. position 0,0 with
     * width 20 and height 30 gives {0, 25, 0, 17}.
     */
    public final int[] getHitbox() {
        int[] hitbox = new int[4];
        hitbox[0] = posX;
        hitbox[1] = hitbox[0] + width + 5;
        hitbox[2] = posY;
        hitbox[3] = hitbox[2] + height - 13;
        return hitbox;
    }

    // Returns true when the neighbouring cell in the given direction can be entered
    public final boolean isBlocked(GameMap map, byte dir) {
        // Directions 1 and 2 look at the cells above and below and return true for codes 14-16 and
        // 36, plus 0 below. Directions 3 and 4 look sideways and return true for any code outside
        // 1-13, and other directions return false.
        int cellX = GameMap.toCellColumn(posX);
        int cellY = GameMap.toCellRow(posY);
        boolean blocked = false;
        int cell;
        switch (dir) {
            case 1:
                cell = GameMap.cellAt(cellX, cellY - 1);
                if (cell == 14 || cell == 15 || cell == 16 || cell == 36) {
                    blocked = true;
                }
                break;
            case 2:
                cell = GameMap.cellAt(cellX, cellY + 1);
                if (cell == 0 || cell == 14 || cell == 15 || cell == 16 || cell == 36) {
                    blocked = true;
                }
                break;
            case 3:
                cell = GameMap.cellAt(cellX - 1, cellY);
                if (cell <= 0 || cell >= 14) {
                    blocked = true;
                }
                break;
            case 4:
                cell = GameMap.cellAt(cellX + 1, cellY);
                if (cell <= 0 || cell >= 14) {
                    blocked = true;
                }
        }

        return blocked;
    }

    /**
     * Finds the row whose top equals posY and walks it from the far edge toward the actor and
     * beyond. The result is the x in pixels of the nearest cell past the actor with code 0 or 36,
     * or -1 when posY is off the grid, dir is not 3 or 4, or no such cell exists. E.g. posX 60
     * with dir 4 and code 0 first at column 5 returns 100.
     */
    public final int findWallX(GameMap map, byte dir) {
        int result = -1;
        int row = 0;

        label70:
        while (true) {
            if (row < GameMap.mapRows) {
                if (posY != row * 20) {
                    ++row;
                    continue;
                }

                boolean found = false;
                int col;
                if (dir == 3) {
                    col = GameMap.mapCols - 1;

                    while (true) {
                        if (col < 0) {
                            break label70;
                        }

                        if (found && (GameMap.cellAt(col, row) == 0 || GameMap.cellAt(col, row) == 36)) {
                            result = col * 20;
                            break label70;
                        }

                        // Set after the match test, so the actor's own cell is never returned.
                        if (posX == col * 20) {
                            found = true;
                        }

                        --col;
                    }
                }

                if (dir == 4) {
                    col = 0;

                    while (true) {
                        if (col >= GameMap.mapCols) {
                            break label70;
                        }

                        if (found && (GameMap.cellAt(col, row) == 0 || GameMap.cellAt(col, row) == 36)) {
                            return col * 20;
                        }

                        if (posX == col * 20) {
                            found = true;
                        }

                        ++col;
                    }
                }
            }
            break;
        }

        return result;
    }

    /**
     * Repeats the findWallX scan over the column whose left edge equals posX. dir 1 walks up from
     * the bottom row, dir 2 walks down from the top, and both stop at codes 0, 14, 15, 16 or 36
     * and return that row's y in pixels, or -1.
     */
    public final int findWallY(GameMap map, byte dir) {
        int result = -1;
        boolean found = false;
        int col = 0;

        label84:
        while (true) {
            if (col < GameMap.mapCols) {
                if (posX != col * 20) {
                    ++col;
                    continue;
                }

                found = false;
                int row;
                if (dir == 1) {
                    row = GameMap.mapRows - 1;

                    while (true) {
                        if (row < 0) {
                            break label84;
                        }

                        if (found && (GameMap.cellAt(col, row) == 0 || GameMap.cellAt(col, row) == 14 || GameMap.cellAt(col, row) == 15 || GameMap.cellAt(col, row) == 16 || GameMap.cellAt(col, row) == 36)) {
                            result = row * 20;
                            break label84;
                        }

                        if (posY == row * 20) {
                            found = true;
                        }

                        --row;
                    }
                }

                if (dir == 2) {
                    row = 0;

                    while (true) {
                        if (row >= GameMap.mapRows) {
                            break label84;
                        }

                        if (found && (GameMap.cellAt(col, row) == 0 || GameMap.cellAt(col, row) == 14 || GameMap.cellAt(col, row) == 15 || GameMap.cellAt(col, row) == 16 || GameMap.cellAt(col, row) == 36)) {
                            return row * 20;
                        }

                        if (posY == row * 20) {
                            found = true;
                        }

                        ++row;
                    }
                }
            }
            break;
        }

        return result;
    }
}
