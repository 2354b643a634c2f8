/**
 * The game's data: menus, keys, car types, weapons and the four tracks. The car art is missing, so
 * every sequence is made of blank placeholder Frames that are drawn as plain blocks.
 */
final class GameTables {
  // Menu id to index in RacerScreen.strings: 0 the main menu, 11 the leagues, 12 and 13 the tracks
  // of league 0 and 1. The ids between have no menu.
  static final byte[] menuStrings = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3 };
  // Key codes by key id: up, down, left, right, fire, left soft, right soft, then '0' to '9'.
  static final byte[] keyCodes = { -1, -2, -3, -4, -5, -6, -7, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
  // Tracks per league.
  static final byte[] leagueSizes = { 2, 2 };

  // By car type: 0 is the player's, 1 and 2 the rivals'. Top speed is about sqrt(10 * engine).
  static final int[] carMass = { 8, 9, 7 };
  static final int[] carEngine = { 1800, 1650, 1500 };
  static final int[] carBrake = { 2400, 2400, 2400 };
  static final short[] carFuel = { 100, 100, 90 };
  static final byte[] carShape = { 0, 0, 0 };
  static final byte[] rivalTypes = { 1, 2 };
  // Left, rear-left, right and rear-right extents from the nose, one int a steering frame, 3
  // degrees apart; frame 8 heads toward +x.
  static final int[][] shapeExtents = { { 0x02150A12, 0x03150913, 0x04150813, 0x05140714, 0x06140614, 0x07140514, 0x08130415, 0x09130315, 0x0A120215 } };

  // Sequence ids by steering frame: standing, driving, spin-out and boost. All types share the art.
  private static final byte[] STANDING = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
  private static final byte[] DRIVING = { 9, 10, 11, 12, 13, 14, 15, 16, 17 };
  private static final byte[] SPINNING = { 18, 19, 20, 21, 22, 23, 24, 25, 26 };
  private static final byte[] BOOSTING = { 27, 28, 29, 30, 31, 32, 33, 34, 35 };
  static final byte[][] standingSequences = { STANDING, STANDING, STANDING };
  static final byte[][] drivingSequences = { DRIVING, DRIVING, DRIVING };
  static final byte[][] spinSequences = { SPINNING, SPINNING, SPINNING };
  static final byte[][] boostSequences = { BOOSTING, BOOSTING, BOOSTING };
  // 52 is the horn.
  static final Frame[][] sequences = new Frame[53][];

  // By weapon: 0 and 1 are shots, 2 and 3 drops. Drain speed, charge limit and fuel change of a
  // car hit.
  static final byte[] weaponDrain = { 10, 20, 10, 20 };
  static final byte[] weaponLimit = { 40, 80, 60, 100 };
  static final byte[] weaponFuelChange = { -10, -25, -15, -30 };
  // Fuel lost per unit of speed on a bounce (0.06), and the boost key's force, both fixed point.
  static final long bounceDamage = 3932L;
  static final long boostForce = 1500L << 16;

  // Each track's props, nine values a row (x1, y1, x2, y2, subtype, variant, angle, passSide,
  // passTurn), sorted by y1: left walls, right walls, mines (variant 1) and oil (variant 2).
  static final short[][] trackProps = {
    { // Moon Run
      28, 0, 28, 500, 0, 0, 0, 0, 0,
      148, 0, 148, 500, 1, 0, 0, 1, 0,
      28, 500, 52, 620, 0, 0, 11, 0, 26,
      148, 500, 172, 620, 1, 0, 11, 1, 0,
      52, 620, 52, 1000, 0, 0, 0, 0, 0,
      172, 620, 172, 1000, 1, 0, 0, 1, 0,
      100, 820, 112, 820, 2, 1, 0, 0, 0,
      52, 1000, 28, 1120, 0, 0, -11, 0, 0,
      172, 1000, 148, 1120, 1, 0, -11, 1, -26,
      28, 1120, 28, 2100, 0, 0, 0, 0, 0,
      148, 1120, 148, 2100, 1, 0, 0, 1, 0,
      56, 1320, 68, 1320, 2, 1, 0, 0, 0,
      92, 1520, 112, 1520, 2, 2, 0, 0, 0,
    },
    { // Crater Loop
      28, 0, 28, 400, 0, 0, 0, 0, 0,
      148, 0, 148, 400, 1, 0, 0, 1, 0,
      28, 400, 4, 520, 0, 0, -11, 0, 0,
      148, 400, 124, 520, 1, 0, -11, 1, -26,
      4, 520, 4, 900, 0, 0, 0, 0, 0,
      124, 520, 124, 900, 1, 0, 0, 1, 0,
      56, 700, 68, 700, 2, 1, 0, 0, 0,
      4, 900, 52, 1060, 0, 0, 17, 0, 32,
      124, 900, 172, 1060, 1, 0, 17, 1, 0,
      78, 1000, 98, 1000, 2, 2, 0, 0, 0,
      52, 1060, 52, 1500, 0, 0, 0, 0, 0,
      172, 1060, 172, 1500, 1, 0, 0, 1, 0,
      120, 1300, 132, 1300, 2, 1, 0, 0, 0,
      52, 1500, 28, 1620, 0, 0, -11, 0, 0,
      172, 1500, 148, 1620, 1, 0, -11, 1, -26,
      28, 1620, 28, 2300, 0, 0, 0, 0, 0,
      148, 1620, 148, 2300, 1, 0, 0, 1, 0,
      40, 1750, 60, 1750, 2, 2, 0, 0, 0,
    },
    { // Asteroid Belt
      28, 0, 28, 300, 0, 0, 0, 0, 0,
      148, 0, 148, 300, 1, 0, 0, 1, 0,
      28, 300, 48, 400, 0, 0, 11, 0, 26,
      148, 300, 168, 400, 1, 0, 11, 1, 0,
      48, 400, 48, 700, 0, 0, 0, 0, 0,
      168, 400, 168, 700, 1, 0, 0, 1, 0,
      90, 500, 102, 500, 2, 1, 0, 0, 0,
      48, 700, 8, 800, 0, 0, -22, 0, 0,
      168, 700, 128, 800, 1, 0, -22, 1, -37,
      8, 800, 8, 1100, 0, 0, 0, 0, 0,
      128, 800, 128, 1100, 1, 0, 0, 1, 0,
      60, 950, 72, 950, 2, 1, 0, 0, 0,
      40, 1000, 60, 1000, 2, 2, 0, 0, 0,
      8, 1100, 48, 1200, 0, 0, 22, 0, 37,
      128, 1100, 168, 1200, 1, 0, 22, 1, 0,
      48, 1200, 48, 1500, 0, 0, 0, 0, 0,
      168, 1200, 168, 1500, 1, 0, 0, 1, 0,
      110, 1350, 122, 1350, 2, 1, 0, 0, 0,
      48, 1500, 28, 1600, 0, 0, -11, 0, 0,
      168, 1500, 148, 1600, 1, 0, -11, 1, -26,
      28, 1600, 28, 2500, 0, 0, 0, 0, 0,
      148, 1600, 148, 2500, 1, 0, 0, 1, 0,
      100, 1700, 120, 1700, 2, 2, 0, 0, 0,
      80, 1800, 92, 1800, 2, 1, 0, 0, 0,
    },
    { // Nebula Drift
      28, 0, 28, 300, 0, 0, 0, 0, 0,
      148, 0, 148, 300, 1, 0, 0, 1, 0,
      28, 300, 4, 420, 0, 0, -11, 0, 0,
      148, 300, 124, 420, 1, 0, -11, 1, -26,
      4, 420, 4, 800, 0, 0, 0, 0, 0,
      124, 420, 124, 800, 1, 0, 0, 1, 0,
      64, 600, 76, 600, 2, 1, 0, 0, 0,
      30, 700, 50, 700, 2, 2, 0, 0, 0,
      4, 800, 28, 920, 0, 0, 11, 0, 26,
      124, 800, 148, 920, 1, 0, 11, 1, 0,
      28, 920, 28, 1200, 0, 0, 0, 0, 0,
      148, 920, 148, 1200, 1, 0, 0, 1, 0,
      86, 1100, 106, 1100, 2, 2, 0, 0, 0,
      28, 1200, 52, 1320, 0, 0, 11, 0, 26,
      148, 1200, 172, 1320, 1, 0, 11, 1, 0,
      52, 1320, 52, 1700, 0, 0, 0, 0, 0,
      172, 1320, 172, 1700, 1, 0, 0, 1, 0,
      110, 1500, 122, 1500, 2, 1, 0, 0, 0,
      130, 1600, 150, 1600, 2, 2, 0, 0, 0,
      52, 1700, 28, 1820, 0, 0, -11, 0, 0,
      172, 1700, 148, 1820, 1, 0, -11, 1, -26,
      28, 1820, 28, 2700, 0, 0, 0, 0, 0,
      148, 1820, 148, 2700, 1, 0, 0, 1, 0,
      80, 2000, 92, 2000, 2, 1, 0, 0, 0,
      50, 2200, 70, 2200, 2, 2, 0, 0, 0,
    },
  };
  // Each track's pickups, kind 41..52, x and y a triple, sorted by y; a pickup is a 20-unit block
  // from (x, y) back to (x + 20, y - 20).
  static final short[][] trackTriggers = {
    { 41, 78, 240, 44, 60, 350, 47, 96, 460, 42, 102, 700, 49, 130, 780, 46, 70, 900, 43, 80, 1060, 48, 78, 1200, 45, 100, 1400, 50, 40, 1600, 51, 110, 1650, 52, 70, 1720 },
    { 41, 78, 250, 45, 50, 600, 49, 70, 820, 42, 100, 1150, 47, 110, 1400, 43, 78, 1850, 52, 100, 1900 },
    { 42, 60, 250, 50, 110, 600, 44, 90, 1050, 46, 120, 1400, 48, 50, 1650, 51, 90, 1900, 43, 70, 2050 },
    { 41, 40, 250, 45, 90, 500, 49, 30, 900, 47, 100, 1050, 52, 120, 1400, 42, 60, 1900, 44, 100, 2100, 43, 78, 2300 },
  };
  // Each rival's waypoints, x and y a pair: first its grid column, then the column it steers for
  // until its nose reaches the y.
  static final short[][][] trackWaypoints = {
    { { 58, 0, 58, 520, 82, 1040, 58, 2400 }, { 118, 0, 118, 520, 142, 1040, 118, 2400 } },
    { { 58, 0, 58, 420, 34, 960, 82, 1560, 58, 2600 }, { 118, 0, 118, 420, 94, 960, 142, 1560, 118, 2600 } },
    { { 58, 0, 58, 320, 78, 720, 38, 1120, 78, 1520, 58, 2800 }, { 118, 0, 118, 320, 138, 720, 98, 1120, 138, 1520, 118, 2800 } },
    { { 58, 0, 58, 320, 34, 900, 58, 1220, 82, 1800, 58, 3000 }, { 118, 0, 118, 320, 94, 900, 118, 1220, 142, 1800, 118, 3000 } },
  };
  // Each rival's first animPhase: 0 keeps to its line, 1 fights.
  static final byte[][] trackRivalPhases = { { 0, 1 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };
  static final short[] trackFinish = { 1800, 2000, 2200, 2400 };

  static {
    for (int k = 0; k < 9; k++) {
      int p = shapeExtents[0][k];
      int l = p >> 24 & 255;
      int w = l + (p >> 8 & 255);
      int len = Math.max(p >> 16 & 255, p & 255);
      sequences[STANDING[k]] = new Frame[] { frame(l, 0, w, len) };
      // Driving shakes by one unit.
      sequences[DRIVING[k]] = new Frame[] { frame(l, 0, w, len), frame(l, -1, w, len) };
      // The spin-out turns the block crosswise and back, eight frames played once.
      Frame[] spin = new Frame[8];
      for (int i = 0; i < 8; i++)
        spin[i] = (i & 1) == 0 ? frame(l, 0, w, len) : frame(len >> 1, (w - len) >> 1, len, w);
      sequences[SPINNING[k]] = spin;
      // The boost flame lengthens the block.
      sequences[BOOSTING[k]] = new Frame[] { frame(l, 0, w, len + 6), frame(l, 0, w, len + 3) };
    }
    sequences[52] = new Frame[] { frame(2, 2, 4, 4), frame(4, 4, 8, 8) };
  }

  private static Frame frame(int originX, int originY, int sizeX, int sizeY) {
    Frame f = new Frame();
    f.originX = (short)originX;
    f.originY = (short)originY;
    f.sizeX = (byte)sizeX;
    f.sizeY = (byte)sizeY;
    return f;
  }
}
