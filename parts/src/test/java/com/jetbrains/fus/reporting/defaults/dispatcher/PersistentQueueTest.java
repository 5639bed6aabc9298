/*
 * Drives PersistentQueue as a dispatcher would, using in-test bus, storage, JSON and logger
 * implementations. Three events are enqueued into rotated files. Then dequeue is called with a
 * sender that records each batch and reports success or failure, and the returned SendResult's
 * type and delay are checked. Kotlin Duration values cross into Java as raw longs, so helpers
 * reach the Duration functions and the queue's constructor by reflection.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher;

import com.jetbrains.fus.reporting.*;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.time.Duration;
import kotlin.time.DurationUnit;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The FUS persistent event queue as a dispatcher drives it: rotated log files sent oldest first, kept on failure with a growing delay. */
class PersistentQueueTest {
  // Duration is an inline class: from Java it is a long, and its methods carry mangled names
  private static Method method(Class<?> type, String prefix, Class<?>... parameters) {
    // Matches on a name prefix because of the mangled names, and on the exact parameter types so
    // an overload isn't taken; the first match wins.
    for (Method m : type.getDeclaredMethods()) {
      if (m.getName().startsWith(prefix) && java.util.Arrays.equals(m.getParameterTypes(), parameters)) {
        m.setAccessible(true);
        return m;
      }
    }
    throw new AssertionError("no " + prefix);
  }

  private static long duration(long value, DurationUnit unit) throws Exception {
    // Calls the static toDuration(long, DurationUnit); the result is the Duration's raw long form,
    // not a count of units.
    return (long)method(Class.forName("kotlin.time.DurationKt"), "toDuration", long.class, DurationUnit.class).invoke(null, value, unit);
  }

  private static long millis(SendResult result) throws Exception {
    // getDelay gives the raw Duration long, and getInWholeMilliseconds-impl converts it to whole
    // milliseconds.
    long delay = (long)method(SendResult.class, "getDelay").invoke(result);
    return (long)method(Duration.class, "getInWholeMilliseconds-impl", long.class).invoke(null, delay);
  }

  private static SendResult dequeue(PersistentQueue<String> queue, List<List<String>> sent, boolean success) throws Exception {
    // runBlocking makes the suspending dequeue finish on this thread before the result is
    // returned.
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
      queue.dequeue((events, c) -> {
        // Copies the batch so the record keeps exactly what was sent even if the queue reuses the
        // list.
        sent.add(new ArrayList<>(events));
        return success;
      }, continuation));
  }

  @Test
  void sendsRotatedFilesOldestFirstAndBacksOffWhileSendingFails(@TempDir Path folder) throws Exception {
    List<String> published = new ArrayList<>();
    MessageBus bus = new MessageBus() {
      @Override
      public <T> void publish(Topic<T> topic, T value) {
        // Records only topic names; the test counts how often the active file topic was published.
        published.add(topic.getName());
      }
    };
    FileStorage storage = () -> folder.resolve("logs");
    FusJsonSerializer json = new FusJsonSerializer() {
      @Override
      public String toJson(Object value, boolean pretty) {
        // Writes an event as its text in quotes, and fromJson strips the first and last
        // characters, so a string comes back unchanged.
        return "\"" + value + "\"";
      }

      @Override
      @SuppressWarnings("unchecked")
      public <T> T fromJson(String text, kotlin.reflect.KClass<T> type) {
        return (T)text.substring(1, text.length() - 1);
      }
    };
    FusLoggerFactory loggers = name -> new Logger() {
      public void info(String message) { }
      public void debug(String message) { }
      public void warn(String message) { }
      public void error(String message) { }
    };
    // a file takes one event before it is rotated
    // (its constructor takes Durations, so from Java it is the synthetic one with the raw values)
    @SuppressWarnings("unchecked")
    PersistentQueue<String> queue = (PersistentQueue<String>)PersistentQueue.class.getConstructors()[0].newInstance(bus, storage, json, loggers,
      duration(1, DurationUnit.HOURS), JvmClassMappingKt.getKotlinClass(Object.class), EventLogBuildType.ALL, 1L, duration(7, DurationUnit.DAYS),
      1024L * 1024, null);
    // A file takes one event, so each event lands in its own file: three events give three files
    // and three publishes of the active file topic.
    for (String event : List.of("a", "b", "c")) {
      BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> queue.enqueue(event, continuation));
    }
    try (Stream<Path> files = Files.list(folder.resolve("logs"))) {
      assertEquals(3, files.count());
    }
    assertEquals(3, published.stream().filter("active.event.log.file"::equals).count());

    List<List<String>> sent = new ArrayList<>();
    // The first failure returns a 1000 ms delay and the second 2000 ms. The delay doubles while
    // sending fails, and the failed file stays first in line.
    SendResult failed = dequeue(queue, sent, false);
    assertEquals(SendResultType.FAILED, failed.getType());
    assertEquals(1000, millis(failed));
    assertEquals(2000, millis(dequeue(queue, sent, false)));

    // After a success the delay is 0 while files remain, so the next send can follow at once.
    SendResult first = dequeue(queue, sent, true);
    assertEquals(SendResultType.SUCCEED, first.getType());
    assertEquals(0, millis(first));
    assertEquals(0, millis(dequeue(queue, sent, true)));
    SendResult last = dequeue(queue, sent, true);
    // Sending the last file returns 3,600,000 ms, which is one hour, the same as the first
    // Duration passed to the constructor.
    assertEquals(3_600_000, millis(last));
    // a appears three times, for two failed tries and one success, followed by b and c in enqueue
    // order.
    assertEquals(List.of(List.of("a"), List.of("a"), List.of("a"), List.of("b"), List.of("c")), sent);

    // An empty queue reports NOTHING_TO_SEND without calling the sender, so sent stays at five
    // entries, and every sent file has been deleted.
    SendResult empty = dequeue(queue, sent, true);
    assertEquals(SendResultType.NOTHING_TO_SEND, empty.getType());
    assertEquals(5, sent.size());
    try (Stream<Path> files = Files.list(folder.resolve("logs"))) {
      assertEquals(0, files.count());
    }
  }
}
