// Stand-in for the IDE host: the platform's thread assertions (checks nothing here).
package com.intellij.util.concurrency;

public final class ThreadingAssertions {
  private ThreadingAssertions() { }

  public static void assertEventDispatchThread() { }

  public static void assertBackgroundThread() { }
}
