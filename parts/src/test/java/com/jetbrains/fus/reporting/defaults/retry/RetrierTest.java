/*
 * Checks Retrier's delay sequence. A 5000 ms cap is made as a raw Duration long by reflection, and
 * a Retrier is built from it and the int 1000 through the constructor that takes a default marker.
 * Its retryAndGetDelay and resetAndGetDelay are then called through their mangled names.
 */
package com.jetbrains.fus.reporting.defaults.retry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.*;

/** The FUS retry backoff as the dispatcher drives it: doubling from the base, capped, and reset. */
class RetrierTest {
  // Duration is an inline class: from Java its methods carry mangled names, so they are reached by prefix
  private static Method method(Class<?> type, String prefix, Class<?>... parameters) {
    // Matches a mangled name by prefix and the exact parameter types; the first match is made
    // accessible and returned.
    for (Method m : type.getDeclaredMethods()) {
      if (m.getName().startsWith(prefix) && java.util.Arrays.equals(m.getParameterTypes(), parameters)) {
        m.setAccessible(true);
        return m;
      }
    }
    throw new AssertionError("no " + prefix);
  }

  private static long millis(long duration) throws Exception {
    return (long)method(Duration.class, "getInWholeMilliseconds-impl", long.class).invoke(null, duration);
  }

  @Test
  void delaysDoubleUpToTheCapAndStartOverAfterReset() throws Exception {
    long cap = (long)method(Class.forName("kotlin.time.DurationKt"), "toDuration", long.class, DurationUnit.class)
      .invoke(null, 5000L, DurationUnit.MILLISECONDS);
    // The constructor that takes a DefaultConstructorMarker is the one Java can call with a raw
    // Duration long; null is passed as the marker.
    Retrier retrier = Retrier.class.getConstructor(long.class, int.class, DefaultConstructorMarker.class).newInstance(cap, 1000, null);
    Method retry = method(Retrier.class, "retryAndGetDelay");
    Method reset = method(Retrier.class, "resetAndGetDelay");

    // Delays double from 1000: 1000, 2000, 4000, and then 8000 is cut to the 5000 cap.
    assertEquals(1000, millis((long)retry.invoke(retrier)));
    assertEquals(2000, millis((long)retry.invoke(retrier)));
    assertEquals(4000, millis((long)retry.invoke(retrier)));
    assertEquals(5000, millis((long)retry.invoke(retrier)));
    // reset returns 5000 here, and the next retry starts again at 1000.
    assertEquals(5000, millis((long)reset.invoke(retrier)));
    assertEquals(1000, millis((long)retry.invoke(retrier)));
  }
}
