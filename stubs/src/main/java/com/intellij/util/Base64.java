// Stand-in for the IDE host: Base64, handed on to the JDK's.
package com.intellij.util;

public final class Base64 {
  public static String encode(byte[] bytes) { return java.util.Base64.getEncoder().encodeToString(bytes); }

  public static byte[] decode(String text) { return java.util.Base64.getMimeDecoder().decode(text); }
}
