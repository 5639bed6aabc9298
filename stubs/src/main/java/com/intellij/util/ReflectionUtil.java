// Stand-in for the IDE host: reflection helpers.
package com.intellij.util;

import java.lang.reflect.Field;

public class ReflectionUtil {
  /** The class's own field of that name, made accessible; null when it has none. */
  public static Field getDeclaredField(Class<?> clazz, String name) {
    try {
      Field field = clazz.getDeclaredField(name);
      field.setAccessible(true);
      return field;
    }
    catch (NoSuchFieldException e) {
      return null;
    }
  }
}
