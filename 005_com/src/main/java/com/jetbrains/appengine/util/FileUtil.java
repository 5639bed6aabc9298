package com.jetbrains.appengine.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: the lines of a file, the text of a resource next to a class.
 */
public class FileUtil {
  private FileUtil() {
  }

  public static List<String> loadLines(File file) throws IOException {
    return new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
  }

  public static String loadResourceFileText(Class<?> near, String name) throws IOException {
    try (InputStream stream = near.getResourceAsStream(name)) {
      if (stream == null) throw new IOException("No resource " + name);
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
