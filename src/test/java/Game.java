import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet headless in this JVM, presses keys and paints the screen.
 */
final class Game {
  static SpaceRacer midlet;
  static RacerScreen screen;

  // Ends a MIDlet that an earlier test left running, so that one game thread owns the statics.
  static RacerScreen start() {
    if (midlet != null)
      midlet.destroyApp(true);
    Headless.main(new String[] { "--usesystemclassloader", "SpaceRacer" });
    midlet = (SpaceRacer)MIDletBridge.getCurrentMIDlet();
    screen = midlet.game;
    return screen;
  }

  static void press(int key) {
    screen.keyPressed(key);
    screen.keyReleased(key);
  }

  static int[] paint() {
    Image image = Image.createImage(RacerScreen.screenWidth, RacerScreen.screenHeight);
    screen.paint(image.getGraphics());
    int[] pixels = new int[RacerScreen.screenWidth * RacerScreen.screenHeight];
    image.getRGB(pixels, 0, RacerScreen.screenWidth, 0, 0, RacerScreen.screenWidth, RacerScreen.screenHeight);
    return pixels;
  }
}
