/*
 * Builds object pools over androidx Pools.Pool that never come back empty: ResettingPool makes a
 * new object with its Factory when the backing pool has none, and runs its Resetter on each object
 * handed back. Objects implementing Poolable get their ReleaseTracker flag set on release and
 * cleared on acquire. The factory methods back the wrapper with a SynchronizedPool, and list pools
 * clear each list when it is released.
 */
package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPools {
  public static final Resetter noOpResetter =
      new Resetter() {
        @Override
        public void reset(Object value) {}
      };

  public static Pools.Pool wrapWithNoopResetter(
      Pools.Pool pool,
      Factory factory) {
    return wrapPool(pool, factory, getNoopResetter());
  }

  public static Pools.Pool wrapPool(
      Pools.Pool pool,
      Factory factory,
      Resetter resetter) {
    return new ResettingPool(pool, factory, resetter);
  }

  public static Resetter getNoopResetter() {
    return noOpResetter;
  }

  public static Pools.Pool newBoundedPool(
      int maximumSize, Factory factory) {
    // maximumSize bounds only how many idle objects are kept, not how many can be handed out.
    return wrapWithNoopResetter(new Pools.SynchronizedPool(maximumSize), factory);
  }

  public static Pools.Pool newDefaultListPool() {
    return newListPool(20);
  }

  public static Pools.Pool newListPool(int maximumSize) {
    return wrapPool(
        new Pools.SynchronizedPool(maximumSize),
        new Factory() {
          @Override
          public List create() {
            return new ArrayList();
          }
        },
        new Resetter() {
          public void clearList(List list) {
            list.clear();
          }

          @Override
          public void reset(Object value) {
            clearList((List) value);
          }
        });
  }

  public static final class ResettingPool implements Pools.Pool {
    public final Pools.Pool pool;
    public final Factory factory;
    public final Resetter resetter;

    public ResettingPool(
        Pools.Pool pool,
        Factory factory,
        Resetter resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public boolean release(Object instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getPoolState().setReleased(true);
      }
      // The tracker flag and the reset come before pool.release, so they apply even when a full
      // backing pool returns false and drops the object.
      resetter.reset(instance);
      return pool.release(instance);
    }

    @Override
    public Object acquire() {
      Object result = pool.acquire();
      // Null means the backing pool is empty, so a fresh object is created.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Also runs for newly created objects, so every Poolable handed out passes throwIfReleased.
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setReleased(false);
      }
      return result;
    }
  }

  public interface Resetter {
    void reset(Object value);
  }

  public interface Factory {
    Object create();
  }

  public interface Poolable {
    ReleaseTracker getPoolState();
  }
}
