import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import org.junit.Test;

public class MenuTest {
  // TextBox's colour of the selected, open row.
  private static final int SELECTED = 12678589;

  @Test
  public void startShowsTheMainMenuAndDestroyStopsTheThread() throws Exception {
    RacerScreen s = Game.start();
    assertSame(s, Display.getDisplay(Game.midlet).getCurrent());
    assertEquals(0, s.menuId);
    assertTrue(Game.shows(SELECTED));
    assertTrue(s.thread.isAlive());
    Game.midlet.destroyApp(true);
    // The wait is bounded, so a thread that keeps running after destroyApp fails the next assert
    // instead of hanging the run.
    s.thread.join(2000);
    assertFalse(s.thread.isAlive());
  }

  @Test
  public void menusMoveRefuseLockedRowsGoBackAndExit() throws Exception {
    RacerScreen s = Game.drive();
    // The settings and progress arrays are static and shared by every test, so they are reset
    // here; a track won elsewhere would otherwise unlock rows this test expects to be refused.
    RacerScreen.settings[3] = 0;
    RacerScreen.settings[4] = 0;
    for (int i = 0; i < RacerScreen.levelProgress.length; i++)
      RacerScreen.levelProgress[i] = 0;
    Game.press(Game.FIRE);
    assertEquals(11, s.menuId);
    // Pro League is locked; Back, the last row, never is.
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertEquals(11, s.menuId);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertEquals(0, s.menuId);
    Game.press(Game.FIRE);
    Game.press(Game.FIRE);
    assertEquals(12, s.menuId);
    // Crater Loop is locked until Moon Run is won; a won track is not chosen again.
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertFalse(s.racing);
    RacerScreen.settings[4] = 1;
    RacerScreen.levelProgress[0] = 1;
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    assertFalse(s.racing);
    // Up stops at the first track, never the header, so this chooses Crater Loop.
    Game.press(Game.DOWN);
    Game.press('5');
    assertTrue(s.racing);
    assertEquals(2000, RacerScreen.finishY);

    s = Game.drive();
    Game.press('8');
    Game.press(Game.FIRE);
    assertNull(Game.midlet.game);
  }
}
