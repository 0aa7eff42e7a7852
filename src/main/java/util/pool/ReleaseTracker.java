/*
 * Tracks whether a pooled object has been released: setReleased records the state and
 * throwIfReleased throws IllegalStateException while it is true.
 */
package util.pool;

public abstract class ReleaseTracker {
  public ReleaseTracker() {}

  public static ReleaseTracker create() {
    return new ReleaseTrackerImpl();
  }

  public static class ReleaseTrackerImpl extends ReleaseTracker {
    /**
     * Volatile so that a release on one thread is seen by a check on another.
     */
    public volatile boolean released;

    @Override
    public void setReleased(boolean released) {
      this.released = released;
    }

    @Override
    public void throwIfReleased() {
      if (released) {
        throw new IllegalStateException("Already released");
      }
    }
  }

  public abstract void setReleased(boolean released);

  public abstract void throwIfReleased();
}
