import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet headless in this JVM, presses keys, ticks and paints.
 */
final class Game {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int FIRE = -5;

  static SpaceRacer midlet;
  static RacerScreen screen;

  // Ends a MIDlet that an earlier test left running, so that one game thread owns the statics, and
  // waits for startApp, which the host calls on a thread of its own.
  static RacerScreen start() throws InterruptedException {
    if (midlet != null)
      midlet.destroyApp(true);
    Headless.main(new String[] { "--usesystemclassloader", "SpaceRacer" });
    midlet = (SpaceRacer)MIDletBridge.getCurrentMIDlet();
    screen = midlet.game;
    for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++)
      Thread.sleep(20);
    return screen;
  }

  // Starts with the game thread stopped, so that the test alone ticks.
  static RacerScreen drive() throws InterruptedException {
    start().stopThread();
    screen.thread.join();
    return screen;
  }

  // Opens every league and track, forgets the wins, and starts a track through the menus.
  static void race(int league, int offset) {
    RacerScreen.settings[3] = 1;
    RacerScreen.settings[4] = 1;
    for (int i = 0; i < RacerScreen.levelProgress.length; i++)
      RacerScreen.levelProgress[i] = 0;
    press(FIRE);
    for (int i = 0; i < league; i++)
      press(DOWN);
    press(FIRE);
    for (int i = 0; i < offset; i++)
      press(DOWN);
    press(FIRE);
  }

  static void press(int key) {
    screen.keyPressed(key);
    screen.keyReleased(key);
  }

  static void ticks(int n) {
    for (int i = 0; i < n; i++)
      screen.update(30);
  }

  // Puts a car driving at (x, y) with the given speed.
  static Car place(Car c, int x, int y, int speed) {
    c.reset(x, y);
    c.mode = 1;
    c.speed = RacerScreen.toFixed(speed);
    return c;
  }

  static boolean shows(int color) {
    Image image = Image.createImage(RacerScreen.screenWidth, RacerScreen.screenHeight);
    screen.paint(image.getGraphics());
    int[] pixels = new int[RacerScreen.screenWidth * RacerScreen.screenHeight];
    image.getRGB(pixels, 0, RacerScreen.screenWidth, 0, 0, RacerScreen.screenWidth, RacerScreen.screenHeight);
    for (int i = 0; i < pixels.length; i++)
      if ((pixels[i] & 0xFFFFFF) == color)
        return true;
    return false;
  }
}
