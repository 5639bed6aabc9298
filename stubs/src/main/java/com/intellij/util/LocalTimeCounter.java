// Stand-in for the IDE host: a counter for modification stamps.
package com.intellij.util;

public class LocalTimeCounter {
  private static long ourCurrentTime;

  public static synchronized long currentTime() {
    return ++ourCurrentTime;
  }
}
