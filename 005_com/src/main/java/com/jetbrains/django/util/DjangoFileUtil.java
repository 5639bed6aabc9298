package com.jetbrains.django.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reading of the text files that Django support keeps beside its classes, and text edits of a
 * project's files (settings.py).
 */
public class DjangoFileUtil {
  private DjangoFileUtil() {
  }

  /**
   * The non-empty lines of the resource of that name beside the class.
   */
  public static Set<String> readFileLines(Class<?> aClass, String name) throws IOException {
    InputStream stream = aClass.getResourceAsStream(name);
    if (stream == null) throw new IOException("no resource " + name + " beside " + aClass.getName());
    Set<String> lines = new LinkedHashSet<String>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    try {
      for (String line; (line = reader.readLine()) != null; ) {
        if (!line.trim().isEmpty()) lines.add(line.trim());
      }
    }
    finally {
      reader.close();
    }
    return lines;
  }

  /**
   * The lines of the file at that path, without their line breaks.
   */
  public static List<String> readFileLines(String path) throws IOException {
    return Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
  }

  /**
   * Appends the text to the file at that path, on lines of its own.
   */
  public static void add(String path, String text) throws IOException {
    String content = Files.readString(Path.of(path), StandardCharsets.UTF_8);
    if (!content.isEmpty() && !content.endsWith("\n")) content += "\n";
    Files.writeString(Path.of(path), content + text + "\n", StandardCharsets.UTF_8);
  }

  /**
   * Replaces the text from the first startMarker up to the next endMarker after it with the
   * replacement; the end marker stays, the start marker stays when keepStartMarker is set. A file
   * without both markers is left as it is.
   */
  public static void replace(String path, String startMarker, String endMarker, String replacement, boolean keepStartMarker)
    throws IOException {
    String content = Files.readString(Path.of(path), StandardCharsets.UTF_8);
    int start = content.indexOf(startMarker);
    if (start < 0) return;
    int end = content.indexOf(endMarker, start + startMarker.length());
    if (end < 0) return;
    int from = keepStartMarker ? start + startMarker.length() : start;
    Files.writeString(Path.of(path), content.substring(0, from) + replacement + content.substring(end), StandardCharsets.UTF_8);
  }
}
