package com.jetbrains.django.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reading of the text files that Django support keeps beside its classes.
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
}
