import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {
  private RacerScreen s;
  private Car p;

  // Moon Run: walls at x 28 and 148 below y 500, a mine at x 100..112 on y 820, oil at x 92..112 on
  // y 1520, one pickup of each kind, the finish at y 1800.
  @Before
  public void moonRun() throws Exception {
    s = Game.drive();
    Game.race(0, 0);
    p = s.player;
  }

  @Test
  public void throttleDrivesAndKeysSteer() {
    s.keyPressed(Game.UP);
    Game.ticks(60);
    assertTrue(p.y > 80);
    assertTrue(p.speed > 0L);
    s.keyPressed(Game.LEFT);
    Game.ticks(15);
    assertTrue(p.x < 88);
    assertEquals(-1, p.dir);
    s.keyReleased(Game.LEFT);
    Game.ticks(40);
    assertEquals(0, p.angle);
    // The player's car is drawn.
    assertTrue(Game.shows(0x30A0FF));
  }

  @Test
  public void wallBouncesTheHeadingAwayAndCostsFuel() {
    Game.place(p, 40, 300, 100);
    s.keyPressed(Game.LEFT);
    // The left wall is prop 0 and the car meets it on edge 0, which packs to a hit of 0.
    for (int i = 0; i < 40 && p.fuel == 100; i++) {
      s.update(30);
      assertTrue(p.x > 28);
    }
    assertTrue(p.fuel < 100);
    assertTrue(p.angle > 0);
    assertEquals(1, p.dir);
    s.keyReleased(Game.LEFT);
    Game.ticks(10);
    assertTrue(p.left > 28);
  }

  @Test
  public void mineExplodesAndRespawnsBlinkingAndOilSpinsOut() throws Exception {
    Game.place(p, 106, 812, 100);
    // Fuel is lowered first so that the respawn's refill to 100 can be seen below.
    p.addFuel(-50);
    Game.ticks(5);
    assertEquals(3, p.mode);
    assertFalse(p.visible);
    // The slot before nextObjectSlot in the 8-slot ring is the one written last; with
    // nextObjectSlot 0, that is slot 7.
    assertEquals(48, RacerScreen.objects[(RacerScreen.nextObjectSlot + 7) % 8].type);
    // Explosion and respawn run on the clock, not on updates: blinking starts after 750 ms and
    // normal driving 1250 ms later.
    Thread.sleep(750);
    s.update(30);
    assertEquals(5, p.mode);
    assertEquals(100, p.fuel);
    assertEquals(0, p.damage);
    Thread.sleep(1250);
    s.update(30);
    assertEquals(1, p.mode);
    assertTrue(p.visible);

    Game.place(p, 102, 1512, 100);
    Game.ticks(5);
    assertEquals(1, p.phase);
    Game.ticks(30);
    assertEquals(0, p.phase);
  }

  @Test
  public void eachPickupDoesWhatItSays() {
    for (int i = 0; i < RacerScreen.triggers.length; i++) {
      Obstacle t = RacerScreen.triggers[i];
      Game.place(p, t.x + 10, t.y - 5, 0);
      p.addFuel(-50);
      s.update(1);
      assertFalse(t.active);
      // Pickup types start at 41, so type 44 is kind 3.
      int kind = t.type - 41;
      if (kind < 3)
        assertEquals(new int[] { 300, 650, 900 }[kind], p.score);
      else if (kind < 5)
        assertEquals(kind == 3 ? 60 : 80, p.fuel);
      else if (kind == 5)
        assertTrue(p.shielded);
      else if (kind < 8)
        assertEquals(kind - 6, p.lastKey);
      else {
        assertEquals(2, p.pendingKind);
        assertEquals(kind - 8, p.pendingArg);
        assertTrue(p.weaponCharge.isIdle());
      }
    }
  }

  @Test
  public void keyItemsAreUsedWithZeroAndCheatsKeepThem() {
    // The horn key: no damage while it sounds.
    Game.place(p, 106, 455, 0);
    s.update(1);
    Game.press('0');
    assertTrue(p.hornActive);
    assertEquals(0, p.keyCount);
    p.addFuel(-20);
    assertEquals(100, p.fuel);
    // The boost key with cheat 2 is not used up; a weapon of another kind clears the cheat.
    Game.press('*');
    Game.press('2');
    assertTrue(RacerScreen.cheatBoost);
    Game.place(p, 88, 1195, 0);
    s.update(1);
    Game.press('0');
    assertTrue(p.boosting);
    assertEquals(1, p.keyCount);
    Game.place(p, 50, 1595, 0);
    s.update(1);
    assertFalse(RacerScreen.cheatBoost);
  }

  @Test
  public void winningShowsTheResultAndOpensTheNextTrack() {
    RacerScreen.settings[3] = 0;
    RacerScreen.settings[4] = 0;
    Game.place(p, 88, 1790, 120);
    Game.ticks(5);
    // The rivals are still near the start, so the player finishes first.
    assertEquals("Place 1", s.placeLabel.text.toString());
    assertEquals(1, RacerScreen.levelProgress[0]);
    assertEquals(1, RacerScreen.settings[4]);
    Game.ticks(60);
    assertEquals(0L, p.speed);
    // Braking after the line stops the car within 150 of the finish at y 1800.
    assertTrue(p.y < 1800 + 150);
    Game.press(Game.FIRE);
    assertEquals(12, s.menuId);
    // The won track is refused, the next one opens.
    Game.press(Game.FIRE);
    assertFalse(s.racing);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertTrue(s.racing);
  }

  @Test
  public void fixedPointAndCrossingsAsCarReadsThem() {
    // Values carry 16 fractional bits, with 65536 as 1.0, so 6 times one half gives 3; the tables
    // are indexed in degrees.
    assertEquals(3, RacerScreen.fromFixed(RacerScreen.fixedMul(RacerScreen.toFixed(6), RacerScreen.fixedDiv(RacerScreen.toFixed(1), RacerScreen.toFixed(2)))));
    assertEquals(65536L, RacerScreen.cosTable[0]);
    assertEquals(65536L, RacerScreen.sinTable[90]);
    // A vertical line at x 28 and a slanted one cross at (28, 40), unpacked as Car does.
    int i = RacerScreen.crossingPoint(28, 0, 28, 100, 10, 22, 46, 58);
    // The x sits in bits 16 to 30 and the y in the low 16 bits, so (28, 40) packs to 28 * 65536 +
    // 40 = 1835048.
    assertEquals(28, i << 1 >> 17);
    assertEquals(40, i & 65535);
    assertTrue(RacerScreen.segmentsCross(28, 0, 28, 100, 10, 22, 46, 58));
    // The vertical segment ends at y 30, short of the crossing at y 40.
    assertFalse(RacerScreen.segmentsCross(28, 0, 28, 30, 10, 22, 46, 58));
  }
}
