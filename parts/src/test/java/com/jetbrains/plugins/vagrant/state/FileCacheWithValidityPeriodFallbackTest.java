/*
 * Checks FileCacheWithValidityPeriodFallback with a 200 ms period. The resolver prefixes each
 * result with a read count, so every value shows whether the resolver ran again.
 */
package com.jetbrains.plugins.vagrant.state;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class FileCacheWithValidityPeriodFallbackTest {
  @Test
  void readsAgainWhenTheFileChangesAndAfterThePeriodWhenItIsGone(@TempDir Path tmp) throws Exception {
    Path file = tmp.resolve("vagrant-ssh-config");
    Files.writeString(file, "Host default");
    AtomicInteger reads = new AtomicInteger();
    Resolver<String> resolver = path -> reads.incrementAndGet() + ":" + (Files.exists(path) ? Files.readString(path) : "none");
    FileCacheWithValidityPeriodFallback<String> cache = new FileCacheWithValidityPeriodFallback<>(file, 200, TimeUnit.MILLISECONDS);

    assertEquals("1:Host default", cache.getContent(resolver));
    assertEquals("1:Host default", cache.getContent(resolver));
    Files.writeString(file, "Host other");
    // The modification time is moved 5 seconds ahead so the change is seen whatever the file
    // system's timestamp resolution.
    Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 5000));
    assertEquals("2:Host other", cache.getContent(resolver));

    Files.delete(file);
    assertEquals("2:Host other", cache.getContent(resolver), "kept while the period runs");
    // 300 ms exceeds the 200 ms period, so read 3 finds no file. The immediate repeat is served
    // from the cache, and read 4 runs after another 300 ms.
    Thread.sleep(300);
    assertEquals("3:none", cache.getContent(resolver));
    assertEquals("3:none", cache.getContent(resolver));
    Thread.sleep(300);
    assertEquals("4:none", cache.getContent(resolver));
  }
}
