/**
 * A track segment from (x1, y1) to (x2, y2), with y2 >= y1. subtype 0 is a left wall, 1 a right
 * wall and 2 neither; variant 0 is a wall (bounce), 1 a mine (explode), 2 oil (spin out). angle is
 * the wall's angle, which a bounce reflects the heading about. passSide and passTurn tell a rival how
 * to pass it: side 0 with turnLeft(passTurn) toward +x, side 1 with turnRight(passTurn) toward -x.
 */
final class Prop {
  short x1;
  short y1;
  short x2;
  short y2;
  byte subtype;
  byte variant;
  byte angle;
  byte passSide;
  byte passTurn;

  // Reads one row of GameTables.trackProps, nine values from at.
  Prop(short[] rows, int at) {
    x1 = rows[at];
    y1 = rows[at + 1];
    x2 = rows[at + 2];
    y2 = rows[at + 3];
    subtype = (byte)rows[at + 4];
    variant = (byte)rows[at + 5];
    angle = (byte)rows[at + 6];
    passSide = (byte)rows[at + 7];
    passTurn = (byte)rows[at + 8];
  }
}
