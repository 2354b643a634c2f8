/**
 * Holds a short x, y point; the obsType argument is discarded.
 */
final class Coord {
  short x;
  short y;

  Coord(short x, short y, byte obsType) {
    this.x = x;
    this.y = y;
  }
}
