import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RivalTest {
  private RacerScreen s;
  private Car p;
  private Pawn r0;
  private Pawn r1;

  // Moon Run: rival 0 (type 1) keeps to x 58, then 82 from y 520 and 58 from y 1040; rival 1
  // (type 2) fights (animPhase 1). Weapon 0 lies at x 130 on y 780, weapon 1 at x 40 on y 1600,
  // the horn key at x 96 on y 460.
  @Before
  public void moonRun() throws Exception {
    s = Game.drive();
    Game.race(0, 0);
    p = s.player;
    r0 = s.rivals[0];
    r1 = s.rivals[1];
  }

  @Test
  public void rivalsRaceToTheFinishBrakeAndCountInThePlace() throws Exception {
    // The loop stops after 2000 updates, or earlier once both rivals are in mode 2 and standing
    // still.
    for (int i = 0; i < 2000 && (r0.mode != 2 || r1.mode != 2 || r0.speed > 0L || r1.speed > 0L); i++) {
      s.update(30);
      // Explosions and respawns run on the clock.
      Thread.sleep(3);
    }
    assertTrue(r0.finishTime > 0L && r1.finishTime > 0L);
    assertEquals(3, r0.segmentIndex);
    assertTrue(r0.y < 1800 + 150 && r1.y < 1800 + 150);
    Game.place(p, 88, 1790, 120);
    Game.ticks(5);
    assertEquals("Place 3", s.placeLabel.text.toString());
    // A third place does not count as a win, so the next track stays locked.
    assertEquals(0, RacerScreen.levelProgress[0]);
  }

  @Test
  public void carsBumpAndAShieldedCarExplodesTheOther() {
    // From behind, the speed passes to the car ahead.
    Game.place(r0, 58, 400, 0);
    Game.place(p, 58, 385, 100);
    s.update(1);
    assertTrue(r0.speed > 0L);
    assertTrue(p.speed < RacerScreen.toFixed(10));
    // Side by side, both bounce apart.
    Game.place(r0, 58, 400, 50);
    Game.place(p, 68, 402, 50);
    s.update(1);
    assertEquals(1, p.dir);
    assertEquals(-1, r0.dir);
    assertTrue(p.bumped);
    Game.place(r0, 58, 400, 50);
    Game.place(p, 68, 402, 50);
    p.shielded = true;
    s.update(1);
    assertEquals(3, r0.mode);
  }

  @Test
  public void weaponsFireWhenChargedAndHitOnce() {
    Game.place(p, 140, 775, 0);
    s.update(1);
    Game.place(r0, 140, 840, 0);
    Game.press(Game.FIRE);
    assertFalse(p.weaponCharge.isIdle());
    Game.press(Game.FIRE);
    // The second Fire comes while the charge is not idle, so exactly one shot may be active.
    int shots = 0;
    for (int i = 0; i < RacerScreen.objects.length; i++)
      if (RacerScreen.objects[i] != null && RacerScreen.objects[i].active)
        shots++;
    assertEquals(1, shots);
    Game.ticks(8);
    assertEquals(90, r0.fuel);
    Game.ticks(8);
    // A shot is used up by its first hit, so it takes 10 fuel once and no more.
    assertEquals(90, r0.fuel);
    // The charge drains, refills and is ready again.
    Game.ticks(40);
    assertTrue(p.weaponCharge.isIdle());
    assertEquals(p.weaponCharge.limit, p.weaponCharge.position);

    // A fighting rival with a charged shot fires at the car ahead in its lane.
    Game.place(r1, 50, 1595, 0);
    s.update(1);
    assertEquals(2, r1.pendingKind);
    Game.place(p, 50, 1650, 0);
    Game.ticks(10);
    // The rival's shot takes 25 fuel.
    assertEquals(100 - 25, p.fuel);
  }

  @Test
  public void rivalsSeeTheCarsAroundThemAndAHornTakesAHit() {
    // Each row holds the player's x, y and the sideCase r0 should report from x 58, y 400: level
    // to the right, straight ahead, ahead to the right, and behind.
    int[][] places = { { 88, 400, 4 }, { 58, 440, 1 }, { 88, 440, 2 }, { 58, 360, 6 } };
    for (int i = 0; i < places.length; i++) {
      Game.place(r0, 58, 400, 0);
      Game.place(p, places[i][0], places[i][1], 0);
      s.update(1);
      assertEquals(places[i][2], r0.sideCase);
    }
    // A held horn key sounds before the hit, so the hit costs no fuel.
    Game.place(r0, 106, 455, 0);
    s.update(1);
    r0.takeHit((byte)1);
    assertTrue(r0.hornActive);
    assertEquals(100, r0.fuel);
    r1.takeHit((byte)1);
    // r1 holds no horn key, so the same hit takes 25.
    assertEquals(90 - 25, r1.fuel);
  }
}
