// Stand-in for the IDE host: registry flags, read from system properties of the same name.
package com.intellij.openapi.util.registry;

public class Registry {
  public static boolean is(String key) {
    return Boolean.getBoolean(key);
  }

  /** The flag, or the default where its property is not set. */
  public static boolean is(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static int intValue(String key, int defaultValue) {
    return Integer.getInteger(key, defaultValue);
  }

  public static String stringValue(String key) {
    return System.getProperty(key, "");
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }
}
