/**
 * Pickup trigger at x, y with a type code, starting active.
 */
final class Obstacle {
  byte type;
  short x;
  short y;
  boolean active;

  Obstacle(byte t, short x1, short y1) {
    type = t;
    x = x1;
    y = y1;
    active = true;
  }
}
