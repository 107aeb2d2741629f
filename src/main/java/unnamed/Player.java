/*
 * Models one computer-controlled tennis player. Its speed, accuracy and reaction stats come from a
 * shared table on the game, and it reads and writes the opponent's fields directly. setState
 * starts each phase and update moves the player in a straight line from start to target, switching
 * state once the target is passed. On HITTING, planStroke fills the game's trajectory tables and
 * calls chooseBestShot. chooseBestShot packs the chosen stroke into shotCode, which the getters
 * split back into slot, aim and shot type.
 */
package unnamed;

import tennis.MainPRG;

public final class Player
{
  /**
   * These values continue after the idle, serving and waiting states; update moves the player only
   * in MOVING or HITTING.
   */
  private static final int MOVING = 3;
  private static final int HITTING = 4;
  private static final int RECEIVING = 5;
  /**
   * Equals 1 << 16; compared with the result of game.reactionShot and with the flags given to
   * shotAngle.
   */
  private static final int WEAK_SHOT = 65536;
  private static final int GOOD_SHOT = 131072;
  private static final int X_STANDARD = 150;
  private static final int Y_LINE = 6200;
  private static final int Y_NOT_OUT = 2500;
  private static final int Y_SERVE = 2000;
  private static final int STATE_IDLE = 0;
  private static final int STATE_SERVING = 1;
  private static final int STATE_WAITING = 2;
  private static final int SHOT_AROUND_THE_HEAD = 8;
  public int playerIndex;
  public int side;
  public int state;
  public long stateStartTime;
  public int games;
  public int points;
  public int rallyCount;
  public boolean isLeftSide;
  public int serveSide;
  public int shotFlags;
  public int velX;
  public int velY;
  public int startX;
  public int startY;
  public int targetX;
  public int targetY;
  public int posX;
  public int posY;
  public int screenX;
  public int screenY;
  public long eventTime;
  public int maxSpeed = 7500;
  public int accuracy = 70;
  public int reactionTime = 200;
  public int serveReactionTime = 400;
  public Player opponent;
  public int shotCode;
  private int runSpeed = 2000;
  private int homeY;
  private int lastDistance;
  private boolean isHolding;
  private MainPRG game;
  private GameCanvas canvas;
  public static final int slotCount;
  /**
   * Order in which chooseBestShot tries the slots. Each value indexes the targets arrays, so those
   * arrays need at least 20 entries. Slots below slotCount / 2, which is 15 / 2 = 7, are computed
   * as before the bounce.
   */
  public static final short[] slotOrder = {
      7,  12, 17, 11, 13, 16, 18,
      10, 14, 15, 6,  8,  19, 5, 9
  };

  static { slotCount = slotOrder.length; }


  public Player(int index, boolean facingRight, MainPRG game)
  {
    this.playerIndex = index;
    this.side = facingRight ? 1 : -1;
    this.game = game;
    this.canvas = this.game.canvas;
    // A stat of 2 gives maxSpeed 7600, runSpeed 1800, accuracy 74 and reactionTime 220.
    maxSpeed = MainPRG.playerStats[playerIndex][0] * 800 + 6000;
    runSpeed = MainPRG.playerStats[playerIndex][1] * 100 + 1600;
    accuracy = MainPRG.playerStats[playerIndex][2] * 12 + 50;
    reactionTime = 300 - MainPRG.playerStats[playerIndex][3] * 40;
    return;
  } // ctor


  private static int manhattan(int dx, int dy)
  {
    return (Math.abs(dx) + Math.abs(dy));
  }


  /**
   * returns the euclidean distance, or 0 if the square root fails
   */
  public final int distance(int dx, int dy)
  {
    try
    {
      // The long casts keep the squares from overflowing int: dx 3000 and dy 4000 give 5000.
      return GameCanvas.isqrt((((long) dx) * dx) + ((long) dy * dy));
    }
    catch (ArithmeticException e)
    {
      e.printStackTrace();
    }

    return 0;
  } // distance()


  public final void aimAt(int inX, int inY)
  {
    startX = posX;
    startY = posY;
    targetX = inX;
    targetY = inY;

    int dx = targetX - startX;
    int dy = targetY - startY;
    int angle = canvas.atan2Degrees(dx, dy);

    // Seeds the overshoot test in update, which stops the player once the distance grows again.
    lastDistance = distance(dx, dy);
    // update divides by 1000 per millisecond elapsed, so velocity is in units per second.
    velX = runSpeed * canvas.cos(angle) / 100;
    velY = runSpeed * canvas.sin(angle) / 100;
    return;
  } // aimAt()


  /**
   * Returns the spare time in ms: the ball's arrival time minus reaction time and running time.
   * Time 900, reaction 200, and a distance of 900 at runSpeed 1800 (500 ms) give 200. Positive
   * means reachable; a point on the other half always gives 15000.
   */
  private int scoreTarget(int time, int spin, boolean beforeBounce)
  {
    int targetX = game.computeX(time, beforeBounce);
    int targetY = game.computeY(time, beforeBounce);

    if ((targetY * side) < 0)
      return 15000;

    return (time - (reactionTime + (1000 * distance((targetX - posX) - spin, targetY - posY) / runSpeed)));
  } // scoreTarget()


  /**
   * Adds to a candidate's rating; it weighs the angle change, the distance from the slot point
   * and, for type 2, depth and accuracy.
   */
  private int scoreShot(int startX, int startY, int targetX, int targetY, int shotType, int slot)
  {
    int slotX = MainPRG.keyColumnX(slot);
    int slotY = (-side * MainPRG.keyRowY(slot));
    int angleP = canvas.atan2Degrees(targetX - startX, targetY - startY);
    int angleT = canvas.atan2Degrees(slotX - startX, slotY - startY);
    int angleD = Math.abs(angleP - angleT);
    int distT = manhattan(targetX - slotX, targetY - slotY);
    int distP = manhattan(startX - slotX, startY - slotY);
    int score;

    if (shotType == 2)
    {
      score = (angleD * 100) + ((distT * distT) / 1000) + ((3900 - Math.abs(targetY)) * 2) - (distP * (100 - accuracy) / 100);

      // Points within 1000 of the net get a fixed bonus.
      if (Math.abs(targetY) < 1000)
        score += 10000;
    }
    else
    {
      // Type 3 gets a flat 30000 on top of the angle and distance terms.
      score =
        (angleD * 300) + (distT * 3) + ((shotType == 3) ? 30000 : 0) +
        (Math.abs(slotY) * 4 * (200 - accuracy) / 100);
    }

    return score;
  } // scoreShot()


  /**
   * Returns the highest-rated candidate packed as slot in bits 0-7, margin in bits 8-15, shot type
   * in bits 16-19 and spin flag 0xf00000. The first pass adds 5000 to every rating.
   */
  private int chooseBestShot()
  {
    int bestSlot = 0;
    int shotSlot = 0;
    int bestScore = 0;

    // a second pass with mirrored spin runs only if the first found no score of 30000
    for (int pass = 0; ((pass < 1) || ((pass < 2) && (bestScore < 30000))); ++pass)
    {
      // test shot types
      for (int shotType = 1; shotType <= 3; ++shotType)
      {
        // player two skips shot type 2
        if ((game.playerTwo == this) && (shotType == 2))
          shotType++;

        // Type 3 reads times from shotPoints, the other types from trajectory.
        int[] targets = (shotType == 3) ? game.shotPoints : game.trajectory;

        // test each margin
        for (int margin = 1; margin < 10; ++margin)
        {
          boolean good = false;

          // try each slot; the first three are always tried
          for (int i = 0; ((i < slotCount) && !good) || (i < 3); ++i)
          {
            short slot = slotOrder[i];
            boolean beforeBounce = slot < (slotCount / 2);
            int target = targets[slot];
            int targetX = game.computeX(target, beforeBounce);
            int targetY = game.computeY(target, beforeBounce);
            int rating = (1 - pass) * 5000;
            int spin = ((shotType == 3) ? 0 : (GameCanvas.sign(targetX) * 300));

            spin *= (pass == 0) ? 1 : -1;

            // Only points on this player's half and within 7000 of the middle are scored.
            if ((GameCanvas.sign(targetY) == side) && (Math.abs(targetY) < 7000))
            {
              int score = scoreTarget(target, spin, beforeBounce);

              // pack slot, margin, shot type and spin flag into the shot code
              shotSlot = slot | (margin << 8);

              // The shot type is stored only when the point is reachable, so type 0 marks an
              // unreachable stroke.
              if (score > 0)
                shotSlot |= (shotType << 16);

              if (spin > 0)
                shotSlot |= 0xf00000;

              // good can only be set for i < 3, so a reachable point among the first three
              // candidates ends the slot loop after the third.
              if ((score > 0) && (i < 3))
                good = true;

              rating += ((score * 10) + 30000);

              if (score > 0)
              {
                rating += canvas.random(10000);

                if (game.reactionShot(accuracy, score) != WEAK_SHOT)
                  rating += 50000;
                else if (margin == 5)
                  rating += 30000;
                else if ((margin % 2) == 0)
                  rating += 10000;

                // barrier is the opponent's running time back to (0, homeY), at least 1 to avoid
                // division by zero. sacrifice is the percent of that time that has passed by the
                // target time, capped at 100. It is passed to blend to estimate where the opponent
                // will stand.
                int barrier = Math.max(1, 1000 * distance(opponent.posX, opponent.posY - opponent.homeY) / opponent.runSpeed);
                int sacrifice = Math.min(100, (100 * target / barrier));
                int opponentX = game.blend(opponent.posX, 0, sacrifice);
                int opponentY = game.blend(opponent.posY, opponent.homeY, sacrifice);

                // With runSpeed 1800 and |x|+|y| = 3000 this adds 19400; points nearer the middle
                // earn less.
                rating += (20000 - (runSpeed * 1000 / (Math.abs(targetX) + Math.abs(targetY))));
                rating += scoreShot(targetX, targetY, opponentX, opponentY, shotType, margin);
              }
            }

            if (rating > bestScore)
            {
              bestSlot = shotSlot;
              bestScore = rating;
            }
          } // for
        } // for
      } // for
    } // for

    // without a shot type, drop the spin flag
    if ((bestSlot & 0xf0000) == 0)
      bestSlot &= 0xfffff;

    return bestSlot;
  } // chooseBestShot()


  /**
   * True when the spin flag is clear; planStroke stores the result in isLeftSide.
   */
  private boolean isNeutral()
  {
    if (((shotCode & 0xf00000) >> 20) == 0)
      return true;

    return false;
  } // isNeutral()


  public final int getShotType()
  {
    return (shotCode & 0xf0000) >> 16;
  }


  public final int getAim()
  {
    return (shotCode & 0xff00) >> 8;
  }


  public final void setAim(int i)
  {
    // Replaces bits 8-15; a value above 255 would spill into the shot type bits.
    shotCode = (shotCode & ~0xff00) | (i << 8);
    return;
  } // setAim()


  private int getPlacement()
  {
    return (shotCode & 0xff);
  }


  public static int shotAngle(int flags, int shotType)
  {
    // Type 3 with WEAK_SHOT gives (355 + 20) % 360 = 15.
    int angle = ((shotType == 3) ? 355 : ((shotType == 2) ? 40 : 10));

    if (flags == WEAK_SHOT)
      angle = (angle + 20) % 360;

    if (flags == GOOD_SHOT)
      angle = (angle + 10) % 360;

    return angle;
  } // shotAngle()


  private static int clamp(int d, int min, int max)
  {
    return (Math.min(Math.max(d, min), max));
  }


  private boolean planStroke()
  {
    boolean interfere = (opponent.getShotFlags() == SHOT_AROUND_THE_HEAD);

    // Both tables must be filled before chooseBestShot reads them.
    game.fillTrajectory(100, 400, game.trajectory);
    game.fillTrajectory(700, 900, game.shotPoints);

    shotCode = chooseBestShot();

    // Player two's margin is cleared to 0.
    if (this == game.playerTwo)
      shotCode &= ~0xff00;

    // 0xf0ffff clears the shot type bits but keeps spin, margin and slot, so the placement then
    // indexes trajectory.
    if (interfere || game.fault)
      shotCode &= 0xf0ffff;

    int shotType = getShotType();
    int slotIndex = getAim();
    int placement = getPlacement();
    int[] targets = ((shotType == 3) ? game.shotPoints : game.trajectory);
    int target = targets[placement];

    // The hit happens at the chosen slot's ball time after the swing starts.
    eventTime = game.swingStart + target;

    int hitX = game.computeX(target, placement < (slotCount / 2));
    int hitY = game.computeY(target, placement < (slotCount / 2));

    isLeftSide = isNeutral();

    // Stands 300 to one side of the ball, the side taken from the spin flag, then clamps to the
    // court limits.
    int shotOffset = (shotType == 3) ? 0 : (isLeftSide ? -X_STANDARD * 2 : X_STANDARD * 2);
    int targetX = clamp(hitX - shotOffset, -2700, 2700);
    int targetY = clamp(hitY, -Y_LINE, Y_LINE);

    if (interfere)
    {
      state = STATE_IDLE;
    }
    else
    {
      aimAt(targetX, targetY);
    }

    // Moves up to hold near the net when the hit point is within 2500 of the middle, or for aims 1
    // to 3 except player two.
    if ((Math.abs(targetY) < Y_NOT_OUT) || ((slotIndex < 4) && (slotIndex > 0) && (game.playerTwo != this)))
      beginHold();

    return true;
  } // planStroke()


  private void prepareSwing()
  {
    // Home is 4000 deep on this side; beginHold brings it to 700.
    homeY = 4000 * side;
    isHolding = false;
    return;
  } // prepareSwing()


  public final void beginHold()
  {
    homeY = 700 * side;
    isHolding = true;
    return;
  } // beginHold()


  private int getRallyCount()
  {
    // The parity of the total points picks which side the serve is taken from.
    return (points + opponent.points);
  }


  public final void setState(int state, long now)
  {
    this.state = state;
    stateStartTime = now;

    if (this.state == STATE_SERVING)
    {
      // With side 1 and an even total the server stands at x -300, y 4000.
      posX = -side * ((getRallyCount() % 2) == 0 ? 1 : -1) * 300;
      posY = Y_SERVE * 2 * side;
      // Shot type 3 and margin canvas.random(9) + 1; the addition is done before the shift.
      shotCode = (3 << 16) | (canvas.random(9) + 1 << 8);

      prepareSwing();
    }
    else if (this.state == STATE_WAITING)
    {
      posX = -side * ((getRallyCount() % 2) == 0 ? 1 : -1) * 1000;
      posY = Y_SERVE * 2 * side;

      prepareSwing();
    }
    else if (this.state == MOVING)
    {
      // While holding, x goes halfway to the opponent's target; otherwise it goes to the middle.
      aimAt(isHolding ? (opponent.targetX / 2) : 0, homeY);
    }
    else if (this.state == HITTING)
    {
      planStroke();
    }

    return;
  } // setState()


  public final void update(long now)
  {
    if ((state != MOVING) && (state != HITTING))
      return;

    int freeFlightDelay = (state == HITTING) ? reactionTime : serveReactionTime;
    // Clamped at 0, so the player stays still until the delay has passed.
    int e = Math.max(0, (int) (now - stateStartTime) - freeFlightDelay);

    posX = startX + (velX * e / 1000);
    posY = startY + (velY * e / 1000);

    int distance = distance(targetX - posX, targetY - posY);

    // once the distance to the target grows again the target was passed: stop and change state
    if (distance > lastDistance)
    {
      velY = velX = 0;
      // MOVING ends idle; HITTING ends in RECEIVING.
      setState((state == MOVING) ? STATE_IDLE : RECEIVING, now);
    }

    lastDistance = distance;
    return;
  } // update()


  public final int getShotFlags()
  {
    return (shotFlags & 0xffff);
  }


  /**
   * While bit 0x40000 is set, another 0x40000 is ignored, and each call adds one to the low
   * counter. From 0 the calls give 0x40001, then 0x40002.
   */
  public final void setShotFlags(int flags)
  {
    if (((shotFlags & 0x40000) == 0) || (flags != 0x40000))
      shotFlags = flags;

    if ((shotFlags & 0x40000) != 0)
      shotFlags++;

    return;
  }
} // class
