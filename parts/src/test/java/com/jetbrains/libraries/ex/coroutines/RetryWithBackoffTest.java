/*
 * Calls the Kotlin suspend function `retryWithBackoff` from Java. It finds the function by
 * reflection and invokes it inside `runBlocking`, passing that coroutine's continuation as the
 * last argument. The tests record each attempt index passed to the action and check the final
 * result.
 */
package com.jetbrains.libraries.ex.coroutines;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class RetryWithBackoffTest {
  /** Calls retryWithBackoff as a caller does, with no wait between attempts (Duration.ZERO is the raw value 0). */
  private static Object retry(int attempts, Function1<Integer, Object> action) throws Exception {
    // The prefix match also accepts a name that Kotlin extends with a suffix when a parameter is a
    // value class such as Duration. The four parameters are the attempts, the delay, the action
    // and the continuation.
    Method method = Arrays.stream(RetryWithBackoffKt.class.getMethods())
      .filter(m -> m.getName().startsWith("retryWithBackoff") && m.getParameterCount() == 4)
      .findFirst().orElseThrow();
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
      try {
        return method.invoke(null, attempts, 0L, action, continuation);
      }
      catch (ReflectiveOperationException e) {
        // Reflection's checked exceptions cannot leave the lambda, so they are wrapped.
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  void flakyCallIsRetriedUntilItGivesAResult() throws Exception {
    List<Integer> seen = new ArrayList<>();
    Object result = retry(5, attempt -> {
      seen.add(attempt);
      if (attempt == 0) throw new IllegalStateException("refused");
      // Attempt 0 throws and attempt 1 gives null; both lead to another try. Attempt 2 gives the
      // result, and no further attempt is made.
      return attempt == 1 ? null : "connected at " + attempt;
    });
    assertEquals("connected at 2", result);
    assertEquals(List.of(0, 1, 2), seen);
  }

  @Test
  void givesNullWhenEveryAttemptFails() throws Exception {
    List<Integer> seen = new ArrayList<>();
    assertNull(retry(3, attempt -> {
      seen.add(attempt);
      throw new IllegalStateException("refused");
    }));
    // With 3 attempts, all of them run, numbered from 0, before null comes back.
    assertEquals(List.of(0, 1, 2), seen);
  }
}
