// Stand-in for the IDE host: date and duration texts.
package com.intellij.util.text;

public final class DateFormatUtil {
  public static String formatDuration(long millis) {
    return millis < 1000 ? millis + " ms" : (millis / 100) / 10.0 + " s";
  }
}
