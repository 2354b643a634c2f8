import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The game screen and its thread: the menus, the race, and the helpers that the other classes call
 * statically (text and drawing, progress, fixed point, geometry, the track in play and its objects).
 * World y grows forward and is drawn upward; world x is the screen x.
 */
public final class RacerScreen extends Canvas implements Runnable {
  // Menu texts, '|' between lines, line 0 the header; then the HUD words.
  static String[] strings = {
    "SPACE RACER|Race|Exit",
    "LEAGUES|Rookie League|Pro League|Back",
    "ROOKIE LEAGUE|Moon Run|Crater Loop|Back",
    "PRO LEAGUE|Asteroid Belt|Nebula Drift|Back",
    "Score ",
    "Place ",
    "Time ",
  };
  // The menus TextBox sizes its buffers for.
  private static final byte[] MENUS = { 0, 11, 12, 13 };
  // Player's grid column, on the rivals' grid line.
  private static final int PLAYER_X = 88;
  static final int GRID_Y = 72;
  // Shots fly ahead faster than any car, in units a second.
  private static final int SHOT_SPEED = 400;
  private static final int[] CAR_COLORS = { 0x30A0FF, 0xE04040, 0x40E060 };
  private static final int[] PROP_COLORS = { 0xA0A0C0, 0xFF2020, 0x6A4A20 };
  private static final int[] LABEL_COLORS = { 0xFFFFFF, 0xFFD700, 0xA0A0A0 };
  private static final String TRIGGER_MARKS = "$$$++SHB1234";

  static int screenWidth;
  static int screenHeight;
  static int lineSpacing;
  private static Font font;
  private static Graphics g;

  static byte currentLeague;
  // [3] the highest open league, [4] the highest open track in it.
  static byte[] settings = new byte[5];
  // 1 for a won track, by track index over all leagues.
  static byte[] levelProgress = new byte[trackIndex(GameTables.leagueSizes.length, 0)];

  // cos and sin of 0..90 degrees, 16 fraction bits.
  static final long[] cosTable = new long[91];
  static final long[] sinTable = new long[91];

  static Prop[] props;
  static Obstacle[] triggers;
  static Coord[][] waypoints;
  static byte[] rivalPhases;
  static int finishY;
  static long raceStart;

  // Keys not used up, and weapons 1 to 3 picked up without clearing the cheats.
  static boolean cheatHorn;
  static boolean cheatBoost;
  static boolean cheatWeapon1;
  static boolean cheatWeapon2;
  static boolean cheatWeapon3;

  // A small ring of shots, drops and explosions; nextObjectSlot, its oldest slot, takes the next one.
  static Obstacle[] objects = new Obstacle[8];
  static int nextObjectSlot;
  private static int[] objectSpeed = new int[8];
  private static long[] objectLife = new long[8];

  static {
    for (int i = 0; i <= 90; i++) {
      double r = Math.toRadians(i);
      cosTable[i] = (long)(Math.cos(r) * 65536.0);
      sinTable[i] = (long)(Math.sin(r) * 65536.0);
    }
  }

  private SpaceRacer midlet;
  Thread thread;
  private volatile boolean running;
  private TextBox menu;
  byte menuId;
  boolean racing;
  // The player has crossed the finish and the result is shown.
  private boolean finished;
  private int trackOffset;
  Car player;
  Pawn[] rivals;
  private Car[] cars;
  private boolean up;
  private boolean down;
  private boolean left;
  private boolean right;
  private boolean cheatEntry;
  private LabelText scoreLabel = new LabelText("", (byte)0);
  LabelText placeLabel = new LabelText("", (byte)0);
  private LabelText timeLabel = new LabelText("", (byte)0);

  public RacerScreen(SpaceRacer m) {
    midlet = m;
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    font = Font.getDefaultFont();
    lineSpacing = font.getHeight();
    menu = new TextBox(this);
    menu.load(MENUS);
    showMenu((byte)0, 1);
  }

  public final void startGame() {
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  public final void showScreen() {
    Display.getDisplay(midlet).setCurrent(this);
  }

  public final void stopThread() {
    running = false;
  }

  public void run() {
    long last = System.currentTimeMillis();
    while (running) {
      long now = System.currentTimeMillis();
      // A long stall is cut short, so that a car cannot jump through a wall.
      update(Math.min(now - last, 100L));
      last = now;
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
      }
    }
  }

  // ---- Text and drawing, on the Graphics that paint is given.

  static int measureText(StringBuffer sb) {
    return font.stringWidth(sb.toString());
  }

  static void clearBuffer(StringBuffer sb) {
    sb.setLength(0);
  }

  static void drawText(StringBuffer sb, int x, int y) {
    drawString(sb, x, y, 0xFFFFFF);
  }

  // Text at x + offset, clipped to its row of the given width.
  static void drawTextBlock(StringBuffer sb, int x, int y, int offset, int width) {
    g.setClip(x, y, width, lineSpacing);
    drawText(sb, x + offset, y);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  static void fillRectClipped(int color, int x, int y, int w, int h) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  private static void drawString(StringBuffer sb, int x, int y, int color) {
    g.setColor(color);
    g.setFont(font);
    g.drawString(sb.toString(), x, y, Graphics.TOP | Graphics.LEFT);
  }

  // ---- Progress.

  // Index of track offset of the given league, counted over all leagues.
  static int trackIndex(int league, int offset) {
    for (int i = 0; i < league; i++)
      offset += GameTables.leagueSizes[i];
    return offset;
  }

  // ---- Fixed point, 16 fraction bits.

  static long toFixed(long l) {
    return l << 16;
  }

  static int fromFixed(long l) {
    return (int)(l >> 16);
  }

  static long fixedMul(long a, long b) {
    return a * b >> 16;
  }

  static long fixedDiv(long a, long b) {
    return (a << 16) / b;
  }

  static int minInt(int a, int b) {
    return a < b ? a : b;
  }

  static int maxInt(int a, int b) {
    return a > b ? a : b;
  }

  // ---- Geometry.

  // Whether segments AB and CD cross: C and D lie on either side of AB, and A and B of CD.
  static boolean segmentsCross(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
    return side(ax, ay, bx, by, cx, cy) * side(ax, ay, bx, by, dx, dy) < 0L
        && side(cx, cy, dx, dy, ax, ay) * side(cx, cy, dx, dy, bx, by) < 0L;
  }

  private static long side(int ax, int ay, int bx, int by, int px, int py) {
    return (long)(bx - ax) * (py - ay) - (long)(by - ay) * (px - ax);
  }

  // Where the lines AB and CD cross, packed x << 16 | y; A itself for parallel lines.
  static int crossingPoint(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
    long den = (long)(bx - ax) * (dy - cy) - (long)(by - ay) * (dx - cx);
    int x = ax;
    int y = ay;
    if (den != 0L) {
      long num = (long)(cx - ax) * (dy - cy) - (long)(cy - ay) * (dx - cx);
      x += (int)((bx - ax) * num / den);
      y += (int)((by - ay) * num / den);
    }
    return x << 16 | y & 0xFFFF;
  }

  // ---- Cheats, objects and sound.

  static void resetCheatFlags() {
    cheatHorn = false;
    cheatBoost = false;
    cheatWeapon1 = false;
    cheatWeapon2 = false;
    cheatWeapon3 = false;
  }

  // Weapons 0 and 1 fly ahead of the nose, 2 and 3 lie behind the tail. Firing drains the charge.
  static void fireWeapon(Car c, byte weapon) {
    int slot = nextObjectSlot;
    if (weapon < 2) {
      spawnObjectAt(slot, weapon, c.x, c.y + 6);
      objectSpeed[slot] = SHOT_SPEED;
      objectLife[slot] = 1500L;
    } else {
      spawnObjectAt(slot, weapon, c.x, minInt(c.top, c.bottom) - 6);
      objectLife[slot] = 20000L;
    }
    c.weaponCharge.reverse();
  }

  // Type 48 is an explosion, shown for as long as a car stays exploded.
  static void spawnObjectAt(int slot, byte type, int x, int y) {
    objects[slot] = new Obstacle(type, (short)x, (short)y);
    objectSpeed[slot] = 0;
    objectLife[slot] = 700L;
    nextObjectSlot = (slot + 1) % objects.length;
  }

  static void playSoundSlot(byte slot) {
    try {
      Manager.playTone(60 + slot * 2, 80, 60);
    } catch (Exception e) {
      // No sound is no reason to stop the race.
    }
  }

  // ---- Menus and keys.

  private void showMenu(byte id, int row) {
    menuId = id;
    menu.layoutDefault(id, row);
  }

  // Whether key is the key of either key id of GameTables.keyCodes.
  private static boolean isKey(int key, int id1, int id2) {
    return key == GameTables.keyCodes[id1] || key == GameTables.keyCodes[id2];
  }

  protected synchronized void keyPressed(int key) {
    if (!racing) {
      menuKey(key);
      return;
    }
    if (finished) {
      // Fire goes back to the tracks.
      if (isKey(key, 4, 12)) {
        racing = false;
        menu.load(MENUS);
        showMenu((byte)(12 + currentLeague), trackOffset + 1);
      }
      return;
    }
    // '*' then '1' to '5' sets one of the five cheats, in the order above.
    if (cheatEntry) {
      cheatEntry = false;
      int c = key - GameTables.keyCodes[8];
      if (c >= 0 && c < 5) {
        cheatHorn |= c == 0;
        cheatBoost |= c == 1;
        cheatWeapon1 |= c == 2;
        cheatWeapon2 |= c == 3;
        cheatWeapon3 |= c == 4;
        return;
      }
    }
    if (key == '*')
      cheatEntry = true;
    else if (key == GameTables.keyCodes[7])
      player.pressKey();
    else if (isKey(key, 4, 12)) {
      if (player.pendingKind == 2 && player.weaponCharge.isIdle())
        fireWeapon(player, player.pendingArg);
    } else
      holdKey(key, true);
  }

  protected synchronized void keyReleased(int key) {
    if (racing)
      holdKey(key, false);
  }

  private void holdKey(int key, boolean held) {
    if (isKey(key, 0, 9))
      up = held;
    else if (isKey(key, 1, 15))
      down = held;
    else if (isKey(key, 2, 11))
      left = held;
    else if (isKey(key, 3, 13))
      right = held;
  }

  private void menuKey(int key) {
    int row = menu.handleKey(key, true);
    if (row == -1)
      return;
    boolean back = row == menu.lineCount - 1;
    if (menuId == 0) {
      if (back)
        midlet.quit();
      else
        showMenu((byte)11, 1);
    } else if (menuId == 11) {
      if (back)
        showMenu((byte)0, 1);
      else {
        currentLeague = (byte)(row - 1);
        showMenu((byte)(12 + currentLeague), 1);
      }
    } else if (back)
      showMenu((byte)11, currentLeague + 1);
    else
      startRace(row - 1);
  }

  // ---- The race.

  private void startRace(int offset) {
    trackOffset = offset;
    int t = trackIndex(currentLeague, offset);
    menu.release();
    short[] rows = GameTables.trackProps[t];
    props = new Prop[rows.length / 9];
    for (int i = 0; i < props.length; i++)
      props[i] = new Prop(rows, i * 9);
    rows = GameTables.trackTriggers[t];
    triggers = new Obstacle[rows.length / 3];
    for (int i = 0; i < triggers.length; i++)
      triggers[i] = new Obstacle((byte)rows[i * 3], rows[i * 3 + 1], rows[i * 3 + 2]);
    short[][] ways = GameTables.trackWaypoints[t];
    waypoints = new Coord[ways.length][];
    for (int r = 0; r < ways.length; r++) {
      waypoints[r] = new Coord[ways[r].length / 2];
      for (int i = 0; i < waypoints[r].length; i++)
        waypoints[r][i] = new Coord(ways[r][i * 2], ways[r][i * 2 + 1], (byte)0);
    }
    rivalPhases = GameTables.trackRivalPhases[t];
    finishY = GameTables.trackFinish[t];
    for (int i = 0; i < objects.length; i++)
      objects[i] = null;
    player = new Car((byte)0, (byte)0, PLAYER_X, GRID_Y);
    player.reset(player.startX, player.startY);
    player.mode = 1;
    player.sprite.play(GameTables.drivingSequences[player.carType][player.frame], (byte)0);
    rivals = new Pawn[waypoints.length];
    cars = new Car[rivals.length + 1];
    cars[0] = player;
    for (int i = 0; i < rivals.length; i++) {
      rivals[i] = new Pawn(GameTables.rivalTypes[i], i);
      rivals[i].placeOnGrid();
      rivals[i].startDriving();
      cars[i + 1] = rivals[i];
    }
    up = down = left = right = cheatEntry = finished = false;
    raceStart = System.currentTimeMillis();
    racing = true;
  }

  synchronized void update(long ms) {
    if (!racing)
      return;
    if (up)
      player.accelerate();
    if (down)
      player.brake();
    // Left turns toward smaller x, which is steerRight, the pairing Pawn uses.
    if (left)
      player.steerRight();
    else if (right)
      player.steerLeft();
    else
      player.centerSteering((byte)0);
    for (int i = 0; i < rivals.length; i++)
      rivals[i].sideCase = -1;
    // A bounce is handled once, and both cars of a pair see each other.
    for (int a = 0; a < cars.length; a++)
      for (int b = a + 1; b < cars.length; b++)
        if (!cars[a].collideWith(cars[b]))
          cars[b].collideWith(cars[a]);
    player.tick(ms);
    finishPlayer();
    for (int i = 0; i < rivals.length; i++)
      rivals[i].update(ms);
    updateObjects(ms);
  }

  // The player finishes and brakes past the line as a rival does.
  private void finishPlayer() {
    if (player.mode == 1 && !finished && player.y >= finishY) {
      finished = true;
      player.finishTime = System.currentTimeMillis() - raceStart;
      player.mode = 4;
      player.sprite.play(GameTables.standingSequences[player.carType][player.frame], (byte)0);
      int place = 1;
      for (int i = 0; i < rivals.length; i++)
        if (rivals[i].finishTime != 0L)
          place++;
      clearBuffer(placeLabel.text);
      placeLabel.text.append(strings[5]).append(place);
      placeLabel.style = (byte)(place == 1 ? 1 : 2);
      clearBuffer(timeLabel.text);
      timeLabel.text.append(strings[6]).append(player.finishTime / 1000L).append('.');
      long cs = player.finishTime % 1000L / 10L;
      timeLabel.text.append(cs < 10L ? "0" : "").append(cs);
      if (place == 1)
        win();
    } else if (player.mode == 4 && (player.top > finishY || player.speed == 0L)) {
      if (player.speed > 0L) {
        player.centerSteering((byte)0);
        player.setBrake(player.stoppingForce(144));
      }
      player.mode = 2;
    }
  }

  // A win marks the track and opens the next one, or the next league after the last.
  private void win() {
    levelProgress[trackIndex(currentLeague, trackOffset)] = 1;
    if (currentLeague != settings[3] || trackOffset != settings[4])
      return;
    if (trackOffset + 1 < GameTables.leagueSizes[currentLeague])
      settings[4]++;
    else if (currentLeague + 1 < GameTables.leagueSizes.length) {
      settings[3]++;
      settings[4] = 0;
    }
  }

  // Shots fly, everything ages, and a weapon that meets a car hits it once.
  private void updateObjects(long ms) {
    for (int i = 0; i < objects.length; i++) {
      Obstacle o = objects[i];
      if (o == null || !o.active)
        continue;
      objectLife[i] -= ms;
      if (objectLife[i] <= 0L) {
        o.active = false;
        continue;
      }
      if (o.type == 48)
        continue;
      o.y += (short)(objectSpeed[i] * ms / 1000L);
      for (int c = 0; c < cars.length; c++) {
        Car car = cars[c];
        if (o.x - 4 < car.right && o.x + 4 > car.left && o.y - 4 < car.y && o.y + 4 > minInt(car.top, car.bottom)) {
          if (car == player)
            player.addFuel(GameTables.weaponFuelChange[o.type]);
          else
            ((Pawn)car).takeHit(o.type);
          o.active = false;
          break;
        }
      }
    }
  }

  // ---- Drawing.

  protected synchronized void paint(Graphics gr) {
    g = gr;
    g.setClip(0, 0, screenWidth, screenHeight);
    fillRectClipped(racing ? 0x101028 : 0x000000, 0, 0, screenWidth, screenHeight);
    if (!racing) {
      menu.draw();
      return;
    }
    // Screen y of world y 0: the player's nose sits a quarter above the bottom.
    int base = player.y + screenHeight - (screenHeight >> 2);
    for (int i = 0; i < props.length; i++) {
      Prop p = props[i];
      if (base - p.y1 < 0 || base - p.y2 > screenHeight)
        continue;
      g.setColor(PROP_COLORS[p.variant]);
      if (p.variant == 0)
        g.drawLine(p.x1, base - p.y1, p.x2, base - p.y2);
      else
        g.fillRect(p.x1, base - p.y1 - 2, p.x2 - p.x1, 5);
    }
    fillRectClipped(0xFFFFFF, 0, base - finishY - 1, screenWidth, 3);
    for (int i = 0; i < triggers.length; i++) {
      Obstacle t = triggers[i];
      if (!t.active)
        continue;
      fillRectClipped(t.type < 44 ? 0xC8A000 : t.type < 46 ? 0x20A040 : t.type < 49 ? 0x2080C0 : 0xA02060, t.x, base - t.y, 20, 20);
      g.setColor(0xFFFFFF);
      g.drawChar(TRIGGER_MARKS.charAt(t.type - 41), t.x + 10, base - t.y + 3, Graphics.TOP | Graphics.HCENTER);
    }
    for (int i = 0; i < objects.length; i++) {
      Obstacle o = objects[i];
      if (o != null && o.active) {
        int s = o.type == 48 ? 12 : o.type < 2 ? 4 : 8;
        fillRectClipped(o.type == 48 ? 0xFF8000 : 0xFFFF40, o.x - (s >> 1), base - o.y - (s >> 1), s, s);
      }
    }
    for (int i = 0; i < cars.length; i++) {
      Car c = cars[i];
      if (!c.visible)
        continue;
      Frame f = c.sprite.current();
      fillRectClipped(CAR_COLORS[i], c.x - f.originX, base - c.y - f.originY, f.sizeX, f.sizeY);
      if (c.shielded) {
        g.setColor(0x80FFFF);
        g.drawRect(c.left - 2, base - c.y - 2, c.right - c.left + 4, c.y - minInt(c.top, c.bottom) + 4);
      }
      if (c.hornActive) {
        f = c.hornSprite.current();
        fillRectClipped(0xFF40FF, c.x - f.originX, base - minInt(c.top, c.bottom) - f.originY, f.sizeX, f.sizeY);
      }
    }
    clearBuffer(scoreLabel.text);
    scoreLabel.text.append(strings[4]).append(player.score);
    drawLabel(scoreLabel, 2, 2);
    // Damage, then the weapon's charge, then one block a key charge.
    fillRectClipped(0x404040, screenWidth - 44, 4, 40, 5);
    fillRectClipped(0xFF3030, screenWidth - 44, 4, player.damage, 5);
    if (player.pendingKind == 2)
      fillRectClipped(0xFFFF40, screenWidth - 44, 11, 40 * player.weaponCharge.position / player.weaponCharge.limit, 3);
    if (player.pendingKind == 1)
      for (int i = 0; i < player.keyCount; i++)
        fillRectClipped(player.lastKey == 0 ? 0xFF40FF : 0xFF8000, screenWidth - 44 + i * 8, 16, 6, 6);
    if (finished) {
      drawLabel(placeLabel, (screenWidth - measureText(placeLabel.text)) >> 1, screenHeight >> 2);
      drawLabel(timeLabel, (screenWidth - measureText(timeLabel.text)) >> 1, (screenHeight >> 2) + lineSpacing + 2);
    }
  }

  private static void drawLabel(LabelText l, int x, int y) {
    drawString(l.text, x, y, LABEL_COLORS[l.style]);
  }
}
