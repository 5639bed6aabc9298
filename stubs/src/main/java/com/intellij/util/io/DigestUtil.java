// Stand-in for the IDE host: message digest helpers.
package com.intellij.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public final class DigestUtil {
  private DigestUtil() {
  }

  /** Feeds the file's content into the digest. */
  public static void updateContentHash(MessageDigest digest, Path path) {
    try (InputStream in = Files.newInputStream(path)) {
      byte[] buffer = new byte[64 * 1024];
      int read;
      while ((read = in.read(buffer)) >= 0) {
        digest.update(buffer, 0, read);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
