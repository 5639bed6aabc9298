// Stand-in for the IDE host: makes URLs.
package com.intellij.util;

public final class Urls {
  public static Url newFromEncoded(String url) { return null; }
}
