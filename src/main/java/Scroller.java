/**
 * Counter that moves position between 0 and limit under a state code: 0 held at limit, 1 resting
 * at zero, 2 climbing by step, 3 falling by speed. start fills position to limit, reverse drains
 * it toward zero, and check resumes climbing while below limit. update advances one step per call.
 */
final class Scroller {
  public byte position;
  public byte step;
  public byte speed;
  public byte limit;
  public byte state;

  Scroller() {
    reset();
  }

  public final void reset() {
    state = 1;
  }

  public final void start(byte s, byte l) {
    step = 1;
    speed = s;
    limit = l;
    position = limit;
    state = 0;
  }

  public final void reverse() {
    state = 3;
  }

  public final void check() {
    if (position < limit) {
      state = 2;
      return;
    }
    state = 0;
  }

  public final boolean isIdle() {
    if (state == 0)
      return true;
    return false;
  }

  public final boolean isActive() {
    if (state == 1 || state == 2)
      return true;
    return false;
  }

  public final void update() {
    switch (state) {
      case 2:
        if (position < limit)
          position += step;
        else {
          position = limit;
          state = 0;
        }
        break;
      case 3:
        if (position > 0)
          position -= speed;
        else {
          position = 0;
          state = 1;
        }
        break;
    }
  }
}
