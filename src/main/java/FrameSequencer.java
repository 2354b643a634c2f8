/**
 * Plays one of the sequences in GameTables.sequences: mode 0 loops, mode 1 plays once and then
 * holds its last frame.
 */
final class FrameSequencer {
  // Every frame is shown this long.
  private static final int FRAME_MS = 100;

  private Frame[] frames;
  private byte mode;
  private byte index;
  private boolean ended;
  private long elapsed;

  public final void play(int seq, byte m) {
    frames = GameTables.sequences[seq];
    mode = m;
    index = 0;
    elapsed = 0L;
    ended = false;
  }

  /**
   * Switches sequence keeping the mode and the place in it, so that turning during a spin-out does
   * not restart the spin.
   */
  public final void setSequence(int seq) {
    frames = GameTables.sequences[seq];
    if (index >= frames.length)
      index = (byte)(frames.length - 1);
  }

  /**
   * Returns true only on the step at which a play-once sequence reaches its end.
   */
  public final boolean advance(long ms) {
    if (ended)
      return false;
    elapsed += ms;
    while (elapsed >= FRAME_MS) {
      elapsed -= FRAME_MS;
      if (index + 1 < frames.length) {
        index++;
      } else if (mode == 1) {
        ended = true;
        return true;
      } else {
        index = 0;
      }
    }
    return false;
  }

  public final Frame current() {
    return frames[index];
  }
}
