/**
 * A track segment from (xHigh, xLow) to (yHigh, yLow), with yLow >= xLow. subtype 0 is a left wall,
 * 1 a right wall and 2 neither; variant 0 is a wall (bounce), 1 a mine (explode), 2 oil (spin out).
 * typeId is the wall's angle, which a bounce reflects the heading about. f and e tell a rival how to
 * pass it: f 0 with turnLeft(e) toward +x, f 1 with turnRight(e) toward -x.
 */
final class Prop {
  short xHigh;
  short xLow;
  short yHigh;
  short yLow;
  byte subtype;
  byte variant;
  byte typeId;
  byte f;
  byte e;

  // Reads one row of GameTables.trackProps, nine values from at.
  Prop(short[] rows, int at) {
    xHigh = rows[at];
    xLow = rows[at + 1];
    yHigh = rows[at + 2];
    yLow = rows[at + 3];
    subtype = (byte)rows[at + 4];
    variant = (byte)rows[at + 5];
    typeId = (byte)rows[at + 6];
    f = (byte)rows[at + 7];
    e = (byte)rows[at + 8];
  }
}
