/*
 * Moves a map actor in 20 px cells using target positions and per-update speeds, plus a
 * three-update action that shifts it 30 px. setTargetAndSpeed sets the destination and facing.
 * update runs each tick: it plays any pending action, stops at a blocking cell ahead, keeps a
 * grounded walker going cell by cell and steps toward the targets. checkGrounded reads the map
 * cells at the position, and getHitbox gives the collision rectangle.
 */
package unnamed;

//行走游戏逻辑类
public final class Walker extends Actor {
  public byte stepDirection = -1;
  public byte landingFrame = 0;
  public boolean underTool = false;
  public boolean onBall = false;
  public int ballIndex = -1;

  public Walker(int animSlots)
  {
    super(22);
  }

  //开始动作
  public final void startAction(byte dir)
  {
    // Starts only when no action is running (actionStep -1). Setting direction to 0 halts walk
    // frames, but update still advances frames for animations 2 and 10, which the action sets.
    if (actionStep == -1) {
      actionPending = true;
      actionStep = 0;
      direction = 0;
    }
  }

  //是否落地
  public final boolean checkGrounded(GameMap map)
  {
    //中间下面的方块位置
    int cellBelow = GameMap.cellAt(GameMap.toCellColumn(posX + (width / 2)), GameMap.toCellRow(posY) + 1);
    //最左边的方块位置
    int cellLeft = GameMap.cellAt(GameMap.toCellColumn(posX), GameMap.toCellRow(posY));
    // Cell types 28 to 30 in the current row's left column take precedence; grounded is true only
    // when the cell under the middle is type 7.
    if ((cellLeft == 28) || (cellLeft == 29) || (cellLeft == 30))
    {
      grounded = false;
    }
    else if ((cellBelow == 1) || (cellBelow == 2) || (cellBelow == 3) || (cellBelow == 8) || (cellBelow == 9) || (cellBelow == 10) || (cellBelow == 11) || (cellBelow == 12) || (cellBelow == 13))
    {
      grounded = false;
    }
    else if ((cellBelow == 4) || (cellBelow == 5) || (cellBelow == 6))
    {
      grounded = false;
    }
    else if (cellBelow == 7)
    {
      grounded = true;
    }
    else {
      grounded = false;
    }
    return grounded;
  }

  //设置目标和速度
  public final void setTargetAndSpeed(int x, int y, int sx, int sy)
  {
    targetX = x;
    targetY = y;
    speedX = sx;
    speedY = sy;
    // direction keeps its old value when targetX equals posX.
    if (targetX > posX) direction = 4;
    if (targetX < posX) direction = 3;
    // facingRight follows the move: true for direction 4. On a ball it is the other way round,
    // true for any direction except 4.
    if (onBall) {
      facingRight = (direction != 4);
    }
    else
      facingRight = (direction == 4);
  }

  //逻辑更新
  public final void update(GameMap map)
  {
    //动作待定
    if (actionPending) {
      switch (actionStep) {
        case 0:
          setAnimation(facingRight ? (byte) 10 : (byte) 2);
          break;
      }

      // The action lasts three updates. On the third, posX shifts 30 px, toward smaller x when
      // facingRight.
      if ((actionStep >= 0) && (++actionStep == 3)) {
        actionStep = -1;
        actionPending = false;

        posX += (facingRight ? -30 : 30);
      }
    }

    //速度大于0 并且 人物X坐标为方块的整数倍 并且 方向朝左或者朝右
    if ((speedX > 0) && (posX % 20 == 0) && ((direction == 3) || (direction == 4)) && (((direction == 4) && (GameMap.cellAt(GameMap.toCellColumn(posX) + 1, GameMap.toCellRow(posY)) > 0) && (GameMap.cellAt(GameMap.toCellColumn(posX) + 1, GameMap.toCellRow(posY)) < 14)) || ((direction == 3) && (GameMap.cellAt(GameMap.toCellColumn(posX) - 1, GameMap.toCellRow(posY)) > 0) && (GameMap.cellAt(GameMap.toCellColumn(posX) - 1, GameMap.toCellRow(posY)) < 14))))
    {
      stop();
      return;
    }

    //检测为真且X坐标对齐方块时，目标沿当前方向前移一格
    if ((checkGrounded(map)) && (posX % 20 == 0))
    {
      if (direction == 4) targetX = (posX + 20);
      if (direction == 3) targetX = (posX - 20);

    }

    //速度大于0 并且 X 坐标有变
    if ((speedX > 0) && (posX != targetX) && (targetX != -1)) {
      if (posX > targetX)
        posX -= speedX;
      else {
        posX += speedX;
      }

    }

    //速度大于0 并且 Y 坐标有变
    if ((speedY > 0) && (posY != targetY) && (targetY != -1)) {
      if (posY > targetY)
        posY -= speedY;
      else {
        posY += speedY;
      }

    }

    //如果X到达目标，并且检测为假，设置X速度为0
    if (((posX == targetX) || (targetX == -1)) && (!grounded)) {
      speedX = 0;
    }

    //如果Y到达目标，设置Y速度为0
    if ((posY == targetY) || (targetY == -1))
      speedY = 0;

    //方向不为0 或者 动画为2、10 时推进帧
    if ((direction != 0) || (animIndex == 2) || (animIndex == 10)) {
      //帧++
      frame += 1;
      if (frame >= slots[animIndex][1])
        frame = 0;
    }
  }

  //返回单位碰撞矩阵
  public final int[] getHitbox()
  {
    int[] r = new int[4];

    // Returns {left, right, top, bottom}. With posX 40, width 20, posY 100 and height 30 it gives
    // {40, 65, 100, 117}.
    r[0] = posX;
    r[1] = (r[0] + width + 5);
    r[2] = posY;
    r[3] = (r[2] + height - 13);

    return r;
  }
}
