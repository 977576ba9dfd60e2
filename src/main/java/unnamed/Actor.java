/*
 * Actor holds the position, movement target, per-tick speed, direction and animation frame of a
 * grid-based game object, and advances them one step per update call. setTargetAndSpeed or
 * startAction set a target and direction. update then checks the neighbouring GameMap cells when
 * posX lies on a 20-pixel boundary, steps posX and posY toward their targets by speedX and speedY,
 * and advances the frame. checkGrounded and canMove read the same cell codes below and beside the
 * actor. Each slots row pairs a tile with a frame count, and getAnimTile and the frame wrap select
 * a row through animIndex.
 */
package unnamed;

public class Actor {

    /**
     * Each row is {tile, frame count}; a tile of -1 marks a free row that addSlot may fill.
     */
    public int[][] slots;
    public boolean facingRight;
    public boolean actionPending;
    public boolean grounded;
    public boolean supported;
    /**
     * -1 when no action runs; otherwise update counts it from 0 through 4 and then resets it.
     */
    public int actionStep;
    /**
     * setTargetAndSpeed sets 4 for a target at larger x and 3 for one at smaller x; stop sets 0.
     */
    public byte direction;
    /**
     * Holds the direction that stop last cleared, or -1 before any stop.
     */
    public byte lastDirection;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean fixed;
    public byte type;
    /**
     * A byte, so frame counts above 127 would overflow before the wrap test is reached.
     */
    public byte frame;
    public byte frameCount;
    protected boolean animating;
    /**
     * -1 until setAnimation runs; update and getAnimTile index slots with it, so it must be set
     * before animating turns true.
     */
    public byte animIndex;
    public boolean visible;
    /**
     * -1 means no horizontal target, and update then leaves posX alone.
     */
    protected int targetX;
    public int targetY;
    public int speedX;
    public int speedY;
    /**
     * Added to the edges by getHitbox in the order left, right, top, bottom.
     */
    private int[] offsets;
    public int weight;
    public byte hitCount;

    /**
     * Every slot row starts as {-1, 0} so addSlot treats it as free; position and targets start at
     * -1.
     */
    public Actor(int animSlots) {
        facingRight = true;
        actionPending = false;
        grounded = false;
        supported = false;
        actionStep = -1;
        direction = 0;
        lastDirection = -1;
        posX = -1;
        posY = -1;
        fixed = false;
        type = -1;
        frame = 0;
        frameCount = 0;
        animating = false;
        animIndex = -1;
        visible = true;
        targetX = -1;
        targetY = -1;
        speedX = 0;
        speedY = 0;
        offsets = new int[]{0, 0, 0, 0};
        weight = 0;
        hitCount = 0;
        slots = new int[animSlots][2];
        int i = 0;

        while (i < animSlots) {
            slots[i][0] = -1;
            slots[i][1] = 0;
            ++i;
        }

    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Fills the first row whose tile is -1 and switches update to slot-based frames. When every
     * row is taken the call does nothing, and a duplicate pair is stored again in a new row.
     */
    public final void addSlot(int tile, int frames) {
        int i = 0;

        while (true) {
            if (i < slots.length) {
                if (slots[i][0] != -1) {
                    ++i;
                    continue;
                }

                slots[i][0] = tile;
                slots[i][1] = frames;
                animating = true;
            }

            return;
        }
    }

    /**
     * Direction comes from comparing the new target with posX, and an equal target keeps the old
     * direction; e.g. posX 40 with target 60 gives direction 4.
     */
    public void setTargetAndSpeed(int x, int y, int sx, int sy) {
        targetX = x;
        targetY = y;
        speedX = sx;
        speedY = sy;
        if (targetX > posX) {
            direction = 4;
        }

        if (targetX < posX) {
            direction = 3;
        }

    }

    /**
     * Acts only while moving, so lastDirection always holds a nonzero direction; the -1 targets
     * stop update from stepping.
     */
    public final void stop() {
        if (direction != 0) {
            lastDirection = direction;
            direction = 0;
            targetX = -1;
            targetY = -1;
            speedX = 0;
            speedY = 0;
        }

    }

    /**
     * Ignored while actionStep is not -1, so a second call cannot restart a running sequence.
     */
    public void startAction(byte dir) {
        if (actionStep == -1) {
            actionPending = true;
            actionStep = 0;
            direction = dir;
        }

    }

    /**
     * Reads the cell one row below the cell that contains posX and posY.
     */
    public final int tileBelow(GameMap map) {
        return GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY) + 1);
    }

    /**
     * Only types 19, 20, 21, 23 and 24 change grounded; any other type returns the stored value.
     * Cell 7 below grounds all five types, while codes 1-3, 8-13 and 36 ground only type 19.
     */
    public boolean checkGrounded(GameMap map) {
        int below = tileBelow(map);
        switch (type) {
            case 19:
                if (below != 1 && below != 2 && below != 3 && below != 8 && below != 9 && below != 10 && below != 11 && below != 12 && below != 13 && below != 36) {
                    if (below != 4 && below != 5 && below != 6) {
                        if (below == 7) {
                            grounded = true;
                        } else {
                            grounded = false;
                        }
                    } else {
                        grounded = false;
                    }
                } else {
                    grounded = true;
                }
                break;
            case 20:
                if (below != 1 && below != 2 && below != 3 && below != 8 && below != 9 && below != 10 && below != 11 && below != 12 && below != 13 && below != 36) {
                    if (below != 4 && below != 5 && below != 6) {
                        if (below == 7) {
                            grounded = true;
                        } else {
                            grounded = false;
                        }
                    } else {
                        grounded = false;
                    }
                } else {
                    grounded = false;
                }
                break;
            case 21:
                if (below != 1 && below != 2 && below != 3 && below != 8 && below != 9 && below != 10 && below != 11 && below != 12 && below != 13 && below != 36) {
                    if (below != 4 && below != 5 && below != 6) {
                        if (below == 7) {
                            grounded = true;
                        } else {
                            grounded = false;
                        }
                    } else {
                        grounded = false;
                    }
                } else {
                    grounded = false;
                }
                break;
            default:
                if (type == 23 || type == 24) {
                    if (below != 1 && below != 2 && below != 3 && below != 8 && below != 9 && below != 10 && below != 11 && below != 12 && below != 13 && below != 36) {
                        if (below != 4 && below != 5 && below != 6) {
                            if (below == 7) {
                                grounded = true;
                            } else {
                                grounded = false;
                            }
                        } else {
                            grounded = false;
                        }
                    } else {
                        grounded = false;
                    }
                }
        }

        return grounded;
    }

    public void update(GameMap map) {
        // Tiles are 20 pixels wide; wall checks only happen when aligned to the grid
        if (posX % 20 == 0) {
            // Heading in direction 4 or 3 toward a neighbouring cell with code 1-13 stops the
            // actor and skips the rest of the tick, animation included.
            if ((direction != 4 || GameMap.cellAt(GameMap.toCellColumn(posX) + 1, GameMap.toCellRow(posY)) <= 0 || GameMap.cellAt(GameMap.toCellColumn(posX) + 1, GameMap.toCellRow(posY)) >= 14) && (direction != 3 || GameMap.cellAt(GameMap.toCellColumn(posX) - 1, GameMap.toCellRow(posY)) <= 0 || GameMap.cellAt(GameMap.toCellColumn(posX) - 1, GameMap.toCellRow(posY)) >= 14)) {
                int below = tileBelow(map);
                switch (type) {
                    case 20:
                    case 22:
                    case 23:
                        // Types 20, 22 and 23 stop over cell codes 4-6 but still run the rest of
                        // the tick.
                        if (below == 4 || below == 5 || below == 6) {
                            stop();
                        }
                        break;
                    default:
                }
            } else {
                stop();
                return;
            }
        }

        // Five-step action sequence started by startAction
        if (actionPending && actionStep >= 0) {
            // Type 22 decrements hitCount at step 3 and again at step 4, so each action lowers it
            // by two.
            if (type == 22) {
                switch (actionStep) {
                    case 3:
                    case 4:
                        --hitCount;
                }
            } else {
                switch (actionStep) {
                    case 0:
                        System.out.println("state=" + direction + ",locX=" + posX + (direction == 4 ? -30 : 30));
                        // Step 0 reverses the direction given to startAction and aims 30 pixels
                        // further that way with zero speed; e.g. direction 4 at posX 100 becomes 3
                        // with target 70. Steps 1-4 then raise speedX from 1 to 4.
                        direction = direction == 3 ? (byte) 4 : (byte) 3;
                        setTargetAndSpeed(posX + (direction == 3 ? -30 : 30), posY, 0, 0);
                        break;
                    case 1:
                        speedX = 1;
                        break;
                    case 2:
                        speedX = 2;
                        break;
                    case 3:
                        speedX = 3;
                        break;
                    case 4:
                        speedX = 4;
                }
            }

            // After step 4 the counter returns to -1 so startAction can run again; type 22 also
            // clears its direction.
            if (actionStep >= 0) {
                ++actionStep;
                if (actionStep == 5) {
                    actionStep = -1;
                    actionPending = false;
                    if (type == 22) {
                        direction = 0;
                    }
                }
            }
        }

        // When grounded, moving and on a cell boundary, the target is pushed one 20-pixel cell
        // ahead, so the actor keeps walking until stop is called.
        if (checkGrounded(map) && speedX > 0 && posX % 20 == 0) {
            if (direction == 4) {
                targetX = posX + 20;
            }

            if (direction == 3) {
                targetX = posX - 20;
            }
        }

        // The step is not clamped, so posX lands on targetX exactly only when the remaining
        // distance is a multiple of speedX.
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

        // A grounded actor keeps its horizontal speed on arrival, which lets the boundary check
        // above push the target on the next tick.
        if (!grounded && (posX == targetX || targetX == -1)) {
            speedX = 0;
        }

        // Unlike horizontal speed, vertical speed is cleared on arrival whether or not the actor
        // is grounded.
        if (posY == targetY || targetY == -1) {
            speedY = 0;
        }

        // Slot animation wraps at the current row's frame count. Otherwise the frame runs backward
        // for direction 3 and forward for 4 and 6, and type 19 animates only while speedX is
        // positive.
        if (animating) {
            ++frame;
            if (frame >= slots[animIndex][1]) {
                frame = 0;
            }
        } else if (type == 19) {
            if (speedX > 0) {
                if (direction == 3) {
                    --frame;
                    if (frame < 0) {
                        // Wraps from frame 0 back to the last frame, frameCount - 1.
                        frame = (byte) (frameCount - 1);
                    }
                } else if (direction == 4) {
                    ++frame;
                    if (frame == frameCount) {
                        frame = 0;
                    }
                }
            }
        } else if (direction == 3) {
            --frame;
            if (frame < 0) {
                frame = (byte) (frameCount - 1);
            }
        } else if (direction == 4) {
            ++frame;
            if (frame == frameCount) {
                frame = 0;
            }
        } else if (direction == 6) {
            ++frame;
            if (frame == frameCount) {
                frame = 0;
            }
        }

    }

    /**
     * frame resets only when the index changes, so re-selecting the current animation does not
     * restart it.
     */
    public final void setAnimation(byte aniIndex) {
        if (animIndex != aniIndex) {
            animIndex = aniIndex;
            frame = 0;
        }

    }

    /**
     * Needs animIndex to name a valid slot row.
     */
    public final int getAnimTile() {
        return slots[animIndex][0];
    }

    public final byte getFrame() {
        return frame;
    }

    /**
     * Copies the first four values, so off must hold at least four.
     */
    public final void setOffsets(int[] off) {
        for (int i = 0; i < 4; ++i) {
            offsets[i] = off[i];
        }

    }

    // Returns {left, right, top, bottom}
    public int[] getHitbox() {
        // Each call builds a new array; e.g. posX 40, width 20 and offsets {2, -2, 0, 0} give left
        // 42 and right 58.
        int[] hitbox = new int[4];
        hitbox[0] = posX + offsets[0];
        hitbox[1] = posX + width + offsets[1];
        hitbox[2] = posY + offsets[2];
        hitbox[3] = posY + height + offsets[3];
        return hitbox;
    }

    /**
     * The aligned check can make the result false only for type 20 outside cells 28-30 with tile
     * code 4-6 below. Every entry of others must be non-null.
     */
    public final boolean canMove(GameMap map, Actor[] others, byte dir) {
        boolean can = true;
        if (posX % 20 == 0) {
            int cellBelow = GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY) + 1);
            switch (type) {
                case 19:
                    can = true;
                    break;
                case 20:
                    if (GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY)) != 28 && GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY)) != 29 && GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY)) != 30) {
                        if (cellBelow != 1 && cellBelow != 2 && cellBelow != 3 && cellBelow != 8 && cellBelow != 9 && cellBelow != 10 && cellBelow != 11 && cellBelow != 12 && cellBelow != 13) {
                            if (cellBelow != 4 && cellBelow != 5 && cellBelow != 6) {
                                if (cellBelow == 7) {
                                    can = true;
                                }
                            } else {
                                can = false;
                            }
                        } else {
                            can = true;
                        }
                    } else {
                        can = true;
                    }
                    break;
                case 21:
                    can = true;
                    break;
                default:
                    can = true;
            }
        }

        // Direction 3 is refused when an actor of type 19, 20, 21, 23 or 24 stands 20 pixels
        // toward smaller x on the same row, when a type 34 actor stands 40 pixels that way, or
        // when the neighbouring cell code is 1-13.
        if (dir == 3) {
            for (int i = 0; i < others.length; ++i) {
                if (others[i].posX == posX - 20 && others[i].posY == posY && (others[i].type == 19 || others[i].type == 20 || others[i].type == 21 || others[i].type == 23 || others[i].type == 24) || others[i].posX == posX - 40 && others[i].posY == posY && others[i].type == 34) {
                    can = false;
                }
            }

            int wall = GameMap.cellAt(GameMap.toCellColumn(posX) - 1, GameMap.toCellRow(posY));
            if (wall > 0 && wall < 14) {
                can = false;
            }
        }

        // Direction 4 looks only 20 pixels ahead and counts type 34 there; any other dir value
        // keeps the result of the aligned check.
        if (dir == 4) {
            for (int i = 0; i < others.length; ++i) {
                if (others[i].posX == posX + 20 && others[i].posY == posY && (others[i].type == 19 || others[i].type == 20 || others[i].type == 21 || others[i].type == 23 || others[i].type == 24 || others[i].type == 34)) {
                    can = false;
                }
            }

            int wall = GameMap.cellAt(GameMap.toCellColumn(posX) + 1, GameMap.toCellRow(posY));
            if (wall > 0 && wall < 14) {
                can = false;
            }
        }

        return can;
    }
}
