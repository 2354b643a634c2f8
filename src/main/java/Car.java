/**
 * Simulates one car, player or enemy, with fixed-point physics: each tick turns throttle, boost,
 * brake force and a drag term on speed squared into acceleration, speed and a step distance, then
 * splits that step through the sine and cosine tables into x and y movement. tick runs a mode
 * machine: modes 1, 2 and 4 drive, mode 3 waits exploded on crashTimer, and mode 5 blinks while
 * respawning before returning to mode 1. reset leaves mode 0, where tick only updates weaponCharge
 * and the two timers. While driving, the car scans the shared RacerScreen.props for walls and
 * hazards and RacerScreen.triggers for pickups, and collideWith handles contact between two cars.
 * tick clears leftGap, rightGap and frontGap before scanObstacles refills them; frontGap, sideGap
 * and sideCase are filled only for enemy cars.
 */
public class Car {
  /**
   * Sign of the current angle step: tick adds prevTurn * 2 degrees per driving tick, and
   * centerSteering sets it to -dir so the angle swings back toward zero.
   */
  private int prevTurn;
  /**
   * Steering position in eighths of a sprite frame: frame is steerIndex >> 3, so eight ticks of
   * turning move one frame, e.g. 35 shows frame 4.
   */
  private int steerIndex;
  private long invMass;
  private long engineForce;
  private long throttle;
  private long brakeForce;
  /**
   * Recomputed each driving tick as dragFactor times speed squared.
   */
  private long dragForce;
  private long boost;
  private long dragFactor;
  private long msToSeconds;
  private long throttleStep;
  /**
   * Fixed-point position; x and y hold its whole part, and dx and dy hold the whole-unit change
   * made by the last tick.
   */
  private long posX;
  private long posY;
  /**
   * Used for three spans: the 1 s recentlyHit window from addFuel, the 700 ms explosion wait and
   * the 1200 ms respawn spell.
   */
  private DelayTimer crashTimer;
  /**
   * Times the 10 s horn and, during respawn, the 100 ms blink steps.
   */
  private DelayTimer respawnTimer;
  private DelayTimer boostTimer;
  private DelayTimer shieldTimer;
  public boolean steering;
  public boolean carAhead;
  public boolean carBehind;
  public boolean crashed;
  public boolean bumped;
  public boolean visible;
  public boolean recentlyHit;
  public boolean hornActive;
  public boolean boosting;
  public boolean shielded;
  public long acceleration;
  public long speed;
  public long stepDistance;
  public long finishTime;
  public byte isEnemy;
  /**
   * Heading in degrees within -90..90; its magnitude indexes sinTable and cosTable, while dir
   * gives the sign of sideways motion.
   */
  public byte angle;
  /**
   * Values used here: 0 idle after reset, 1 driving and taking input, 2 and 4 driving without
   * input, 3 exploded, 5 respawning.
   */
  public byte mode;
  public byte frame;
  /**
   * 1 while a turn is held and steerIndex moves, 0 lets the angle settle back to zero, and 2 marks
   * the centering forced by bounce.
   */
  public byte turnMode;
  /**
   * +1 after turnLeft, -1 after turnRight, 0 straight; it multiplies the sideways step and moves
   * steerIndex.
   */
  public byte dir;
  public byte minAngle;
  public byte maxAngle;
  /**
   * Horizontal distance from the box's left side to the nearest left wall spanning its top line
   * this tick, or Byte.MAX_VALUE when there is none.
   */
  public byte leftGap;  // ? stebulas kitoj aver linija
  /**
   * Same measure toward the nearest right wall, taken at the height of bottom.
   */
  public byte rightGap; // stebulas desinej aver linija
  /**
   * For enemies, distance ahead of y to the nearest blocking prop within 120 units; hitKind is 1
   * for a slanted wall and 2 for a variant 1 prop, and hitIndex holds that prop's index.
   */
  public byte frontGap;
  public byte sideGap;  // stebulas siaj aver masina
  public byte hitKind;
  /**
   * 0, 1 and 2 mean the other car is ahead on the left, overlapping or on the right; 3 and 4 mean
   * beside on the left or right; 5, 6 and 7 mean behind on the left, overlapping or on the right.
   */
  public byte sideCase; // masinu gretimybiu pozicijos
  public byte carType;
  /**
   * 0 is normal driving and 1 is spinning out; cars in different phases pass through each other,
   * and phase 1 cars ignore hazard props.
   */
  public byte phase;
  /**
   * 1 while a key pickup is held in lastKey and keyCount, 2 while a weapon is held in pendingArg.
   */
  public byte pendingKind;
  public byte pendingArg;
  public byte pendingTimer;
  public byte lastKey;
  public byte keyCount;
  public byte damage;
  /**
   * Index of the first prop scanObstacles still checks; it only moves forward.
   */
  public int scanStart;
  /**
   * Index of the first trigger checkTriggers still checks; it only moves forward.
   */
  public int obstacleIndex;
  public int dx;
  public int dy;
  public int x;
  public int y;
  /**
   * Collision box set by updateBox; y is its front line, and top lies behind it.
   */
  public int left;
  public int top;
  public int right;
  public int bottom;
  public int startX;
  public int startY;
  public int hitIndex;
  public int gasTicks;
  public int score;
  public int fuel;
  public FrameSequencer sprite;
  public FrameSequencer hornSprite;
  public Scroller weaponCharge;

  /**
   * Sets only the start point, the per-type constants and the helper objects; position, fuel,
   * frame and the box come from reset.
   */
  Car(byte enemy, byte type, int x1, int y1) {
    isEnemy = enemy;
    carType = type;
    startX = x1;
    startY = y1;
    // Inverse mass, 1 / carMass[carType], so a larger table value makes the car accelerate more
    // slowly.
    invMass = RacerScreen.fixedDiv(RacerScreen.toFixed(1L), RacerScreen.toFixed(GameTables.carMass[type]));
    engineForce = RacerScreen.toFixed(GameTables.carEngine[type]);
    // Drag coefficient of 0.1, multiplied by speed squared in tick.
    dragFactor = RacerScreen.fixedDiv(RacerScreen.toFixed(1L), RacerScreen.toFixed(10L));
    // Factor of 0.001 that turns tick's elapsed milliseconds into seconds.
    msToSeconds = RacerScreen.fixedDiv(RacerScreen.toFixed(1L), RacerScreen.toFixed(1000L));
    // Each of the at most 300 gas ticks adds engineForce/300, so full throttle equals engineForce.
    throttleStep = engineForce / 300L;
    sprite = new FrameSequencer();
    hornSprite = new FrameSequencer();
    crashTimer = new DelayTimer();
    respawnTimer = new DelayTimer();
    boostTimer = new DelayTimer();
    shieldTimer = new DelayTimer();
    weaponCharge = new Scroller();
  }

  public final void reset(int x1, int y1) {
    turnMode = 0;
    // Middle driving frame, so steering starts centered: a table of 9 frames gives frame 4 and
    // steerIndex 32.
    frame = (byte)(GameTables.drivingSequences[carType].length >> 1);
    steerIndex = frame << 3;
    throttle = 0L;
    brakeForce = 0L;
    boost = 0L;
    acceleration = 0L;
    speed = 0L;
    stepDistance = 0L;
    x = x1;
    y = y1;
    // Runs only after x, y and frame are set, since updateBox reads all three.
    updateBox();
    // The fixed-point position restarts on the whole-unit spot, dropping any fraction.
    posX = RacerScreen.toFixed(x);
    posY = RacerScreen.toFixed(y);
    dx = 0;
    dy = 0;
    angle = 0;
    gasTicks = 0;
    steering = false;
    crashed = false;
    bumped = false;
    visible = true;
    recentlyHit = false;
    hornActive = false;
    boosting = false;
    shielded = false;
    dir = 0;
    scanStart = 0;
    obstacleIndex = 0;
    mode = 0;
    phase = 0;
    pendingKind = 0;
    fuel = GameTables.carFuel[carType];
    damage = 0;
    score = 0;
    // -1 means no weapon is held, and chargeWeapon then does nothing.
    pendingArg = -1;
    pendingTimer = 0;
    keyCount = 0;
    weaponCharge.reset();
    crashTimer.stop();
    respawnTimer.stop();
    boostTimer.stop();
    shieldTimer.stop();
    sprite.play(GameTables.standingSequences[carType][frame], (byte)0);
  }

  /**
   * Refills weaponCharge to the held weapon's limit, with the drain rate taken from the weapon
   * tables.
   */
  private void chargeWeapon() {
    if (pendingArg != -1)
      weaponCharge.start(GameTables.weaponDrain[pendingArg], GameTables.weaponLimit[pendingArg]);
  }

  /**
   * Adds one gas step per call in mode 1; e.g. 150 calls give about half of engineForce.
   */
  public final void accelerate() {
    if (mode != 1)
      return;
    // gasTicks stays within 0..300, which keeps throttle within 0..engineForce.
    if (gasTicks < 300) {
      gasTicks++;
      throttle += throttleStep;
    }
  }

  /**
   * Takes back one gas step; the separate brakeForce is set only through setBrake.
   */
  public final void brake() {
    if (mode != 1)
      return;
    if (gasTicks > 0) {
      gasTicks--;
      throttle -= throttleStep;
    }
  }

  /**
   * Returns speed squared divided by (invMass * m).
   */
  public final long stoppingForce(int m) {
    return RacerScreen.fixedDiv(RacerScreen.fixedMul(speed, speed), RacerScreen.fixedMul(invMass, RacerScreen.toFixed(m)));
  }

  public final void brakeHard() {
    setBrake(RacerScreen.toFixed(GameTables.carBrake[carType]));
  }

  /**
   * Drops all throttle so the brake acts alone; brakeForce stays until releaseBrake, which tick
   * also calls when speed would turn negative.
   */
  public final void setBrake(long l) {
    gasTicks = 0;
    throttle = 0L;
    brakeForce = l;
  }

  public final void releaseBrake() {
    brakeForce = 0L;
  }

  public final void steerLeft() {
    turnLeft((byte)45);
  }

  /**
   * Starts a turn only in mode 1 and when no turn is held, so repeated calls are ignored until
   * centerSteering; a caps the angle, which tick raises by 2 degrees per tick.
   */
  public final void turnLeft(byte a) {
    if (steering || mode != 1)
      return;
    steering = true;
    maxAngle = a;
    dir = 1;
    prevTurn = dir;
    turnMode = 1;
  }

  public final void steerRight() {
    turnRight((byte)-45);
  }

  /**
   * Mirror of turnLeft: a becomes the lower angle limit and dir is -1.
   */
  public final void turnRight(byte a) {
    if (steering || mode != 1)
      return;
    steering = true;
    minAngle = a;
    dir = -1;
    prevTurn = dir;
    turnMode = 1;
  }

  /**
   * Ends a turn: the angle limits go back to ±45, prevTurn flips so the angle swings back, and
   * steerIndex snaps to the middle frame. It does nothing unless steering, except with m 2, which
   * bounce uses to force it; m becomes turnMode.
   */
  public final void centerSteering(byte m) {
    if (!steering && m != 2)
      return;
    steering = false;
    minAngle = -45;
    maxAngle = 45;
    prevTurn = -dir;
    turnMode = m;
    steerIndex = GameTables.drivingSequences[carType].length >> 1 << 3;
  }

  /**
   * Each car takes the other's speed times the other's mass over its own. Equal masses simply swap
   * speeds; against a car of twice the mass, this car gets twice that car's speed. Both products
   * are computed before either speed changes.
   */
  private void exchangeSlide(Car c) {
    long l = RacerScreen.fixedMul(RacerScreen.fixedMul(RacerScreen.toFixed(GameTables.carMass[c.carType]), invMass), c.speed);
    long l1 = RacerScreen.fixedMul(RacerScreen.fixedMul(RacerScreen.toFixed(GameTables.carMass[carType]), c.invMass), speed);
    speed = l;
    c.speed = l1;
  }

  /**
   * Tests the segment (x1,y1)-(x2,y2) against the box's two front diagonals after a bounding
   * check. It returns 0 when the segment crosses the line from the anchor to the top-left corner,
   * 1 for the line to the right-side point, and -1 otherwise.
   */
  public final byte collideEdge(int x1, int y1, int x2, int y2) {
    if (left < RacerScreen.maxInt(x1, x2) && right > RacerScreen.minInt(x1, x2) && top < y2 && y > y1) {
      if (RacerScreen.segmentsCross(x, y, left, top, x1, y1, x2, y2))
        return 0;
      if (RacerScreen.segmentsCross(x, y, right, bottom, x1, y1, x2, y2))
        return 1;
    }
    return -1;
  }

  // Returns -1 when nothing was hit, else the hit edge in the high half and the prop index in the low half.
  public final int scanObstacles() {
    boolean beyondRange = false;
    for (int l = scanStart; l < RacerScreen.props.length; l++) {
      short x1 = RacerScreen.props[l].x1;
      short y1 = RacerScreen.props[l].y1;
      short x2 = RacerScreen.props[l].x2;
      short y2 = RacerScreen.props[l].y2;
      // A prop ending behind the top line at the scan start is dropped for good by advancing
      // scanStart.
      if (l == scanStart && y2 < top) {
        scanStart++;
        continue;
      }
      if (!beyondRange) {
        // For the player, the first prop starting ahead of the front ends the scan; an enemy keeps
        // going for the look-ahead below but stops collision checks.
        if (y1 > y)
          if (isEnemy != 1)
            break;
          else
            beyondRange = true;
        else {
          int i;
          // Props spanning the top line update the side gaps, with subtype 0 counted as a left
          // wall and subtype 1 as a right wall.
          if (y1 <= top && top <= y2) {
            if (RacerScreen.props[l].subtype == 0) {
              if (x1 == x2) {
                i = left - x1;
                if (i < leftGap)
                  leftGap = (byte)i;
              } else {
                // For a slanted left wall, finds where the horizontal line at top crosses it.
                i = RacerScreen.crossingPoint(RacerScreen.minInt(x1, x2), top, left, top, x1, y1, x2, y2);
                // crossingPoint packs x in the high 16 bits and y in the low 16 bits. This keeps
                // the high half as a signed value, discarding bit 31.
                i = i << 1 >> 17;
                i = left - i;
                if (i < leftGap)
                  leftGap = (byte)i;
              }
            } else if (RacerScreen.props[l].subtype == 1)
              if (x1 == x2) {
                i = x1 - right;
                if (i < rightGap)
                  rightGap = (byte)i;
              } else {
                // Right walls are measured at the height of bottom.
                i = RacerScreen.crossingPoint(right, bottom, RacerScreen.maxInt(x1, x2), bottom, x1, y1, x2, y2);
                i = i << 1 >> 17;
                i -= right;
                if (i < rightGap)
                  rightGap = (byte)i;
              }
          }
          byte edge;
          // The first colliding prop ends the scan and is packed as edge and index; e.g. edge 1 at
          // prop 5 gives 0x10005.
          if ((edge = collideEdge(x1, y1, x2, y2)) > -1)
            return edge << 16 & -65536 | l & 0xFFFF;
        }
      }
      if (isEnemy == 1) {
        // The enemy look-ahead window reaches 120 units past the front.
        int j = y + 120;
        if (beyondRange && y1 > j)
          break;
        if (RacerScreen.props[l].variant == 0) {
          if (RacerScreen.props[l].subtype == 0 && x1 < x2) {
            if (left < x2 && right > x1 && top < y2 && j > y1) {
              // Casts the box's left side forward; the low 16 bits of the crossing hold its y, so
              // subtracting y gives the distance ahead.
              int i1 = RacerScreen.crossingPoint(left, y, left, j, x1, y1, x2, y2);
              i1 = (i1 & 65535) - y;
              if (i1 < frontGap) {
                hitKind = 1;
                frontGap = (byte)i1;
                hitIndex = l;
              }
            }
          } else if (RacerScreen.props[l].subtype == 1 && x1 > x2 && left < x1 && right > x2 && top < y2 && j > y1) {
            // Same cast along the right side, for a right wall slanting the other way.
            int j1 = RacerScreen.crossingPoint(right, y, right, j, x1, y1, x2, y2);
            j1 = (j1 & 65535) - y;
            if (j1 < frontGap) {
              hitKind = 1;
              frontGap = (byte)j1;
              hitIndex = l;
            }
          }
        } else if (RacerScreen.props[l].variant == 1 && left < x2 && right > x1 && top < y2 && j > y1) {
          // A variant 1 prop blocks from its near edge y1.
          int k1 = y1 - y;
          if (k1 < frontGap) {
            hitKind = 2;
            frontGap = (byte)k1;
            hitIndex = l;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Returns true only when the cars bounce apart sideways; exploded or respawning cars, and cars
   * in different phases, are skipped.
   */
  public final boolean collideWith(Car c) {
    if (mode == 3 || mode == 5 || c.mode == 3 || c.mode == 5)
      return false;
    if (phase != c.phase)
      return false;
    int i = c.x;
    int j = c.y;
    int l = c.left;
    int i1 = c.top;
    int j1 = c.right;
    int k1 = c.bottom;
    if (left < j1 && right > l && top < j && y > i1) {
      // This car's anchor lies within the other car's width and the other car's top is inside this
      // box, so it has driven into the other's rear. A shield destroys the other car; otherwise
      // only speeds are exchanged and false is returned.
      if (l < x && x < j1 && i1 < y && top < i1) {
        if (shielded)
          c.explode();
        else
          exchangeSlide(c);
      } else if (i < x) {
        byte edge;
        if ((edge = collideEdge(j1, k1, i, j)) > -1) {
          if (shielded)
            c.explode();
          else {
            bumped = true;
            c.bumped = true;
            bounce(edge, j1, k1, i, j, (byte)30, (byte)0);
            c.bounce((byte)1, left, top, x, y, (byte)-30, (byte)1);
            exchangeSlide(c);
            return true;
          }
        }
      } else if (i > x) {
        bumped = true;
        c.bumped = true;
        byte edge;
        if ((edge = collideEdge(l, i1, i, j)) > -1) {
          if (shielded)
            c.explode();
          else {
            bounce(edge, l, i1, i, j, (byte)-30, (byte)1);
            c.bounce((byte)0, right, bottom, x, y, (byte)30, (byte)0);
            exchangeSlide(c);
            return true;
          }
        }
      }
    } else if (isEnemy == 1) {
      sideGap = Byte.MAX_VALUE;
      if (x - 50 < j1 && x + 50 > l && bottom - 50 < j && y + 50 > i1)
        if (i1 > y) {
          sideGap = (byte)(i1 - y);
          if (left < j1 && right > l) {
            sideCase = 1;
            if (l < x && x < j1)
              carAhead = true;
            else
              carAhead = false;
          } else if (j1 < left) {
            sideCase = 0;
          } else {
            sideCase = 2;
          }
        } else if (j < top) {
          sideGap = (byte)(top - j);
          if (left < j1 && right > l) {
            sideCase = 6;
            if (l < x && x < j1)
              carBehind = true;
            else
              carBehind = false;
          } else if (j1 < left) {
            sideCase = 5;
          } else {
            sideCase = 7;
          }
        } else if (j1 < left) {
          sideCase = 3;
        } else if (l > right) {
          sideCase = 4;
        }
    }
    return false;
  }

  /**
   * Reflects the heading about bt, so angle becomes 2*bt - angle: 10 degrees against a 30 degree
   * wall becomes 50, clamped to ±90. It then shifts the car along x so its left side (sAt 0) or
   * right side (sAt 1) lands where its front diagonal meets the segment; e.g. a crossing at x 100
   * with left 96 moves the car 4 units.
   */
  private void bounce(byte kind, int a1, int a2, int a3, int a4, byte bt, byte sAt) {
    throttle = 0L;
    gasTicks = 0;
    // Mode 2 forces the centering even when no turn is held.
    centerSteering((byte)2);
    if (!crashed)
      crashed = true;
    angle = (byte)(-angle + bt + bt);
    if (angle == 0) {
      dir = 0;
    } else if (angle > 0) {
      dir = 1;
    } else
      dir = -1;
    prevTurn = dir;
    if (angle > 90) {
      angle = 90;
    } else if (angle < -90)
      angle = -90;
    int i = 0;
    if (kind == 0)
      i = RacerScreen.crossingPoint(x, y, left, top, a1, a2, a3, a4);
    else if (kind == 1)
      i = RacerScreen.crossingPoint(x, y, right, bottom, a1, a2, a3, a4);
    int j = 0;
    if (sAt == 0) {
      i = i << 1 >> 17;
      j = i - left;
    } else if (sAt == 1) {
      i = i << 1 >> 17;
      j = i - right;
    }
    posX += RacerScreen.toFixed(j);
    dx += j;
    x += j;
    // Damage grows with current speed. addFuel ignores it while the horn is active.
    addFuel(-RacerScreen.fromFixed(RacerScreen.fixedMul(GameTables.bounceDamage, speed)));
  }

  /**
   * Deactivates the first active trigger the box touches and returns its type, or -1. Triggers
   * behind top are skipped for good, and only those starting less than 120 units past y are
   * tested. Each trigger is a 14 by 14 square spanning x+3..x+17 and y-17..y-3 from its point.
   * Enemies cannot take type 46.
   */
  private byte checkTriggers() {
    while (obstacleIndex < RacerScreen.triggers.length && RacerScreen.triggers[obstacleIndex].y < top)
      obstacleIndex++;
    int l = y + 120;
    boolean hit = false;
    for (int i = obstacleIndex; i < RacerScreen.triggers.length && RacerScreen.triggers[i].y < l; i++) {
      if (!RacerScreen.triggers[i].active)
        continue;
      int j = RacerScreen.triggers[i].x + 3;
      int k = RacerScreen.triggers[i].y - 3;
      int i1 = (j + 20) - 6;
      int j1 = (k - 20) + 6;
      hit = false;
      if (left < i1 && right > j && top < k && y > j1) {
        // An anchor inside the square's width is a hit; otherwise the diagonal on the near side
        // must cross the square's near edge.
        if (j <= x && x <= i1)
          hit = true;
        else if (x < j)
          hit = RacerScreen.segmentsCross(right, bottom, x, y, j, j1, j, k);
        else
          hit = RacerScreen.segmentsCross(left, top, x, y, i1, j1, i1, k);
      }
      if (hit && (isEnemy != 1 || RacerScreen.triggers[i].type != 46)) {
        RacerScreen.triggers[i].active = false;
        return RacerScreen.triggers[i].type;
      }
    }

    return -1;
  }

  private void updateBox() {
    // Each shapeExtents entry holds four bytes giving left, top, right and bottom extents from the
    // car's anchor point.
    left = x - (GameTables.shapeExtents[GameTables.carShape[carType]][frame] >> 24 & 255);
    // Both top and bottom lie behind y, so y is the box's front line.
    top = y - (GameTables.shapeExtents[GameTables.carShape[carType]][frame] >> 16 & 255);
    right = x + (GameTables.shapeExtents[GameTables.carShape[carType]][frame] >> 8 & 255);
    bottom = y - (GameTables.shapeExtents[GameTables.carShape[carType]][frame] & 255);
  }

  /**
   * Cancels boost and steering and plays the spin sequence for the current frame; tick returns to
   * phase 0 and the driving sequence once sprite.advance returns true.
   */
  public final void spinOut() {
    endBoost();
    centerSteering((byte)0);
    sprite.play(GameTables.spinSequences[carType][frame], (byte)1);
    phase = 1;
  }

  /**
   * Stops the car dead, hides it, spawns an object at its spot and enters mode 3 for 700 ms, after
   * which tick respawns it in place.
   */
  public final void explode() {
    crashTimer.stop();
    respawnTimer.stop();
    boostTimer.stop();
    RacerScreen.resetCheatFlags();
    recentlyHit = false;
    hornActive = false;
    boosting = false;
    shielded = false;
    gasTicks = 0;
    throttle = 0L;
    releaseBrake();
    centerSteering((byte)0);
    throttle = 0L;
    brakeForce = 0L;
    acceleration = 0L;
    speed = 0L;
    stepDistance = 0L;
    dx = 0;
    dy = 0;
    RacerScreen.spawnObjectAt(RacerScreen.nextObjectSlot, (byte)48, x, y);
    visible = false;
    crashTimer.start(700);
    mode = 3;
  }

  /**
   * Positive f refuels and negative f deals damage. Calls are ignored while the car is exploded or
   * respawning, and damage is ignored while the horn is active. Fuel is capped at the type's
   * maximum, and reaching zero explodes the car.
   */
  public final void addFuel(int f) {
    if (mode == 3 || mode == 5)
      return;
    if (f <= 0 && hornActive)
      return;
    // Restarts the 1 s hit window that keeps recentlyHit set.
    if (!crashTimer.isExpired())
      crashTimer.stop();
    crashTimer.start(1000);
    recentlyHit = true;
    fuel += f;
    if (fuel > GameTables.carFuel[carType]) {
      fuel = GameTables.carFuel[carType];
    } else if (fuel <= 0) {
      fuel = 0;
      explode();
    }
    // Damage rises as fuel drops, from 0 when full to 40 when empty. Half fuel gives 20.
    damage = (byte)(40 - (40 * fuel) / GameTables.carFuel[carType]);
  }

  /**
   * Picking up the same key again adds a charge, up to 3; any other key, or a held weapon, is
   * replaced by the new key with one charge.
   */
  private void registerKey(byte b) {
    if (pendingKind == 1 && b == lastKey) {
      keyCount++;
      if (keyCount > 3) {
        keyCount = 3;
        return;
      }
    } else {
      pendingKind = 1;
      lastKey = b;
      keyCount = 1;
      return;
    }
  }

  /**
   * A weapon pickup replaces any held key.
   */
  private void pickUpWeapon(byte b) {
    pendingTimer = 3;
    // The same weapon again only refreshes pendingTimer. A new weapon restarts the charge.
    if (pendingKind != 2 || pendingArg != b) {
      pendingKind = 2;
      pendingArg = b;
      chargeWeapon();
    }
  }

  /**
   * Spends one charge of the held key: key 1 gives boostForce for 1 s unless the car is spinning,
   * and key 0 sounds the horn for 10 s, during which addFuel ignores damage. Nothing happens when
   * that effect is already running, and a set cheat flag keeps the charge.
   */
  public final void pressKey() {
    if (pendingKind != 1 || keyCount <= 0)
      return;
    switch (lastKey) {
      default:
        break;
      case 1:
        if (!boosting && phase != 1) {
          if (!RacerScreen.cheatBoost)
            keyCount--;
          boosting = true;
          boost = GameTables.boostForce;
          boostTimer.start(1000);
          sprite.setSequence(GameTables.boostSequences[carType][frame]);
        }
        break;
      case 0:
        if (!hornActive) {
          if (!RacerScreen.cheatHorn)
            keyCount--;
          hornActive = true;
          hornSprite.play(52, (byte)0);
          respawnTimer.start(10000);
        }
        break;
    }
  }

  /**
   * Restores the driving sequence for the current frame; spinOut calls this too.
   */
  public final void endBoost() {
    boosting = false;
    boost = 0L;
    boostTimer.stop();
    sprite.setSequence(GameTables.drivingSequences[carType][frame]);
  }

  /**
   * Advances the car by elapsed milliseconds. In the driving modes it clears sensing, expires
   * timers, steers, collects a trigger and integrates speed and position, then tests props, which
   * may bounce, explode or spin the car and end the tick.
   */
  public final void tick(long elapsed) {
    weaponCharge.update();
    // While resting or climbing, check keeps the charge climbing until it reaches its limit.
    if (weaponCharge.isActive()) {
    	weaponCharge.check();
    }
    crashTimer.tick();
    respawnTimer.tick();

    switch (mode) {
      default:
        break;
      case 0:
        break;
      case 1:
      case 2:
      case 4:

        // Sensing outputs start empty each tick, so scanObstacles keeps only the nearest values
        // found now.
        hitKind = 0;
        rightGap = Byte.MAX_VALUE;
        leftGap = Byte.MAX_VALUE;
        frontGap = Byte.MAX_VALUE;
        hitIndex = -1;

        if (recentlyHit && crashTimer.isExpired()) {
          crashTimer.stop();
          recentlyHit = false;
        }

        // On the first tick after a bounce, this ends the forced steering so the heading settles
        // back.
        if (crashed) {
          crashed = false;
          steering = true;
          centerSteering((byte)0);
        }

        // steerIndex moves only while strictly inside 0..(length-1)*8, so it stops at either end
        // and frame stays a valid index; e.g. 9 frames give 0..64.
        if (turnMode == 1 && steerIndex > 0 && steerIndex < (GameTables.drivingSequences[carType].length - 1) << 3)
          steerIndex += dir;

        // The sequence switches only when the frame changes, and only in phases 0 and 1.
        if (frame != steerIndex >> 3) {
          frame = (byte)(steerIndex >> 3);
          switch (phase) {
            case 0:
              sprite.setSequence(GameTables.drivingSequences[carType][frame]);
              break;

            case 1:
              sprite.setSequence(GameTables.spinSequences[carType][frame]);
              break;
            default:
              break;
          }
        }

        if (sprite.advance(elapsed) && phase == 1) {
          sprite.play(GameTables.drivingSequences[carType][frame], (byte)0);
          phase = 0;
        }
        if (hornActive) {
          hornSprite.advance(elapsed);
          if (respawnTimer.isExpired()) {
            respawnTimer.stop();
            hornActive = false;
          }
        }

        if (boosting) {
          boostTimer.tick();
          if (boostTimer.isExpired())
            endBoost();
        }

        if (shielded) {
          shieldTimer.tick();
          if (shieldTimer.isExpired())
            shielded = false;
        }

        // Angle moves 2 degrees per tick in the direction of prevTurn. With turnMode 0, it snaps
        // to 0 and clears dir once it reaches or crosses zero, e.g. 3, then 1, then 0. It is held
        // within minAngle..maxAngle.
        if (dir == 1 && angle <= 90 || dir == -1 && angle >= -90) {
          if (turnMode == 0 && prevTurn * angle > prevTurn * 2) {
            dir = 0;
            prevTurn = dir;
            angle = 0;
          } else {
            angle += prevTurn * 2;
          }
          if (angle < minAngle)
            angle = minAngle;
          else if (angle > maxAngle)
            angle = maxAngle;
        }

        // Only the first trigger touched this tick is handled.
        switch (checkTriggers()) {
          case 41:
            score += 300;
            if (isEnemy == 0)
              RacerScreen.playSoundSlot((byte)9);
            break;
          case 42:
            score += 650;
            if (isEnemy == 0)
              RacerScreen.playSoundSlot((byte)9);
            break;
          case 43:
            score += 900;
            if (isEnemy == 0)
              RacerScreen.playSoundSlot((byte)9);
            break;
          case 44:
            addFuel(10);
            break;
          case 45:
            addFuel(30);
            break;
          case 46:
            shielded = true;
            shieldTimer.start(30000);
            break;
          case 47:
            registerKey((byte)0);
            if (!RacerScreen.cheatHorn)
              RacerScreen.resetCheatFlags();
            break;
          case 48:
            registerKey((byte)1);
            if (!RacerScreen.cheatBoost)
              RacerScreen.resetCheatFlags();
            break;
          case 49:
            pickUpWeapon((byte)0);
            break;
          case 50:
            pickUpWeapon((byte)1);
            if (!RacerScreen.cheatWeapon1)
              RacerScreen.resetCheatFlags();
            break;
          case 51:
            pickUpWeapon((byte)2);
            if (!RacerScreen.cheatWeapon2)
              RacerScreen.resetCheatFlags();
            break;
          case 52:
            pickUpWeapon((byte)3);
            if (!RacerScreen.cheatWeapon3)
              RacerScreen.resetCheatFlags();
            break;
        }
        // Elapsed time in seconds; e.g. 50 ms gives 0.05.
        long l = RacerScreen.fixedMul(RacerScreen.toFixed(elapsed), msToSeconds);
        dragForce = RacerScreen.fixedMul(dragFactor, RacerScreen.fixedMul(speed, speed));
        // Net force is throttle plus boost, minus brake and a drag term proportional to speed
        // squared, times inverse mass.
        acceleration = RacerScreen.fixedMul(throttle + boost - brakeForce - dragForce, invMass);
        speed += RacerScreen.fixedMul(acceleration, l);
        // Speed is clamped at zero, and braking past zero also clears the brake.
        if (speed < 0L) {
          releaseBrake();
          speed = 0L;
        }
        stepDistance = RacerScreen.fixedMul(speed, l);

        int i;
        if (angle < 0)
          i = -angle;
        else
          i = angle;

        // dir sets the sign of the sideways step, while the cosine of the heading's magnitude
        // keeps y moving forward.
        posX += dir * RacerScreen.fixedMul(RacerScreen.sinTable[i], stepDistance);
        dx = RacerScreen.fromFixed(posX) - x;
        x = RacerScreen.fromFixed(posX);
        posY += RacerScreen.fixedMul(RacerScreen.cosTable[i], stepDistance);
        dy = RacerScreen.fromFixed(posY) - y;
        y = RacerScreen.fromFixed(posY);
        updateBox();

        // Variant 0 bounces off a wall, using the prop's angle and its subtype as the side to
        // align. Variant 1 explodes the car and lets it drift 2 units per tick. Variant 2 spins it
        // out. Cars in phase 1 pass through variants 1 and 2.
        if ((i = scanObstacles()) != -1) {
          int j = i & 65535;
          byte edge = (byte)(i >> 16 & 65535);
          switch (RacerScreen.props[j].variant) {
            case 0:
              bounce(edge, RacerScreen.props[j].x1, RacerScreen.props[j].y1, RacerScreen.props[j].x2, RacerScreen.props[j].y2, RacerScreen.props[j].angle, RacerScreen.props[j].subtype);
              return;
            case 1:
              if (phase != 1) {
                explode();
                dx = 0;
                dy = 2;
              }
              break;
            case 2:
              if (phase != 1)
                spinOut();
              break;
            default:
              break;
          }
          return;
        }
        break;

      // Exploded: the wreck drifts by dx and dy until crashTimer expires, then the car is reset in
      // place and mode 5 starts with a 1200 ms span and 100 ms blink steps.
      case 3:
        if (crashTimer.isExpired()) {
          crashTimer.stop();
          reset(x, y);
          crashTimer.start(1200);
          respawnTimer.start(100);
          mode = 5;
          return;
        }
        x += dx;
        y += dy;
        break;

      // Respawning: visibility toggles every 100 ms, and after 1200 ms the car is shown and
      // driving resumes in mode 1.
      case 5:
        if (respawnTimer.isExpired()) {
          respawnTimer.stop();
          visible = !visible;
          respawnTimer.start(100);
        }
        if (crashTimer.isExpired()) {
          crashTimer.stop();
          respawnTimer.stop();
          visible = true;
          mode = 1;
          sprite.play(GameTables.drivingSequences[carType][frame], (byte)0);
        }
        break;
    }
  }

}
