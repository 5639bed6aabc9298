// Stand-in for the IDE host: the timer of delayed requests; here only its choice of thread.
package com.intellij.util;

public class Alarm {
  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }
}
