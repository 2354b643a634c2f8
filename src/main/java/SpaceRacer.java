/*
 * MIDlet entry point that builds and starts the RacerScreen game in its constructor, shows the
 * game on first start, restores the current screen on resume, and stops the game thread on
 * destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class SpaceRacer extends MIDlet {
  public RacerScreen game;

  public SpaceRacer() {
    game = new RacerScreen(this);
    game.startGame();
  }

  public void startApp() {
    Displayable d;
    if ((d = Display.getDisplay(this).getCurrent()) == null) {
      game.showScreen();
      return;
    }
    Display.getDisplay(this).setCurrent(d);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean b) {
    if (game != null)
      game.stopThread();
    game = null;
  }

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
