/*
 * Looks up localized strings in a message bundle by key, and in one overload first runs a packed
 * 64-bit token through lazily linked call sites. Each site comes from one shared bootstrap handle,
 * and each linked site, or the error raised while linking it, is cached in Linkage's four-slot
 * array. The token overload always calls checkEnabled and fetches the message; only if that check
 * returns true does it go on to checkDisabled and then recordVisible, and in every case it returns
 * the same message.
 */
package com.jetbrains.python;

import com.jetbrains.python.Z.Z;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.PropertyKey;

final class Messages {

  @Nls
  static String getMessage(@PropertyKey(resourceBundle = "messages.PythonProBundle") short high, int middle, @PropertyKey(resourceBundle = "messages.PythonProBundle") String key, int low) {
    // packs the three parts into one 64-bit token
    long token = (((long) high) << 48) | (((long) middle) << 32) >>> 16 | (((long) low) << 48) >>> 48;
    boolean enabled = checkEnabled(1067302671372202033L, token);
    Z.Z();
    // The key is resolved with no format arguments, whatever the checks return.
    final String message = PythonProBundle.Z.getMessage(key, new Object[0]);
    if (!enabled) {
      return message;
    }
    // The same constant goes to both later calls, and recordVisible gets the negated checkDisabled
    // result.
    boolean visible = !checkDisabled(1067258851290711554L, token);
    recordVisible(visible, 1067258851290711554L, token);
    return message;
  }

  @Nls
  static String getMessage(@PropertyKey(resourceBundle = "messages.PythonProBundle") String key, Object... params) {
    Z.Z();
    // This overload skips every check and passes params straight to the bundle.
    return PythonProBundle.Z.getMessage(key, params);
  }

  static private boolean checkEnabled(long p1, long p2) {
    // Slot 0 holds this site; it is linked on the first call and reused afterwards.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "w", booleanLongLongType()), null);
      } catch (LinkageError error) {
        // A linking error is cached, so every later call rethrows the same error from get()
        // instead of linking again.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the target type to be exactly (long, long) boolean; site() has already
      // checked that the target matches booleanLongLongType.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
    } catch (Throwable thrown) {
      // Checked throwables from the target leave unchanged, without being wrapped.
      throw Linkage.pass(thrown);
    }
  }

  static private MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Slot 1 caches the bootstrap handle that all three sites share; its type is (Lookup,
        // String, MethodType) returning CallSite.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(d.class, "a", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures become the matching LinkageError through failure().
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  static private MethodType bootstrapType() {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  static private MethodType booleanLongLongType() {
    Class[] parameters = new Class[]{Long.TYPE, Long.TYPE};
    return MethodType.methodType(Boolean.TYPE, parameters);
  }

  static private boolean checkDisabled(long p1, long p2) {
    // Slot 2 links a separate site, even though its name and type are the same as checkEnabled's.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "w", booleanLongLongType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p1, p2);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  static private void recordVisible(boolean p1, long p2, long p3) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        // Slot 3 uses a different name and a (boolean, long, long) void type.
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u00d4", voidBooleanLongLongType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(p1, p2, p3);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  static private MethodType voidBooleanLongLongType() {
    Class[] parameters = new Class[]{Boolean.TYPE, Long.TYPE, Long.TYPE};
    return MethodType.methodType(Void.TYPE, parameters);
  }

  // caches each lazily linked call site, or the error raised while linking it
  private static final class Linkage {
    /**
     * Slots are 0 checkEnabled, 1 bootstrap handle, 2 checkDisabled, 3 recordVisible.
     */
    private static final AtomicReferenceArray<Linkage> cells = (new AtomicReferenceArray(4));
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    private static Linkage keep(int index, Object value, LinkageError error) {
      // compareAndSet stores only into an empty slot, and the re-read hands a thread that lost a
      // race the entry the winner stored.
      cells.compareAndSet(index, (Linkage) null, new Linkage(value, error));
      return (Linkage) cells.get(index);
    }

    private Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    private static Object site(MethodHandle mh, Object... args) {
      try {
        // args are the lookup, the site name and the requested MethodType, in that order.
        Object ret = mh.invokeWithArguments(args);
        if (!(ret instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite)ret).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        } else {
          return ret;
        }
      } catch (Error error) {
        // Errors pass through as they are; every other throwable is wrapped in
        // BootstrapMethodError.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    private static Object constant(MethodHandle mh, Object... args) {
      try {
        // The handle needs at least two parameters and a Lookup first; the result is then run
        // through identity on the class in args[2].
        if (mh.type().parameterCount() >= 2 && mh.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class)args[2]).invoke(mh.invokeWithArguments(args));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    private static LinkageError failure(ReflectiveOperationException cause) {
      // A LinkageError cause is returned as it is; otherwise the exception type picks the error,
      // for example NoSuchMethodException becomes NoSuchMethodError with the same message.
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError ret = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        ret = new IllegalAccessError(cause.getMessage());
      }

      if (cause instanceof NoSuchMethodException) {
        ret = new NoSuchMethodError(cause.getMessage());
      }

      if (cause instanceof NoSuchFieldException) {
        ret = new NoSuchFieldError(cause.getMessage());
      }

      // The chained cause is the exception's own cause when there is one, otherwise the exception
      // itself.
      ret.initCause(cause.getCause() == null ? cause : cause.getCause());
      return ret;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // Callers write "throw pass(t)", so T is inferred as RuntimeException and the compiler sees
      // the statement as ending the method.
      throw (T) t;
    }
  }
}
