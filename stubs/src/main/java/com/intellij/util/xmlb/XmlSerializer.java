// Stand-in for the IDE host: writes a settings object as XML; here only its element, without the fields.
package com.intellij.util.xmlb;

import org.jdom.Element;

public final class XmlSerializer {
  public static Element serialize(Object object) {
    return new Element(object.getClass().getSimpleName());
  }

  /**
   * A new bean of that class with the fields named by the element's {@code <option name= value=>} children set from their
   * values (text, numbers, booleans, enum constants); the other fields keep their defaults.
   */
  public static <T> T deserialize(Element element, Class<T> beanClass) {
    try {
      java.lang.reflect.Constructor<T> constructor = beanClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      T bean = constructor.newInstance();
      for (Object child : element.getChildren("option")) {
        Element option = (Element)child;
        java.lang.reflect.Field field = findField(beanClass, option.getAttributeValue("name"));
        String value = option.getAttributeValue("value");
        if (field == null || value == null) continue;
        field.setAccessible(true);
        field.set(bean, convert(value, field.getType()));
      }
      return bean;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static java.lang.reflect.Field findField(Class<?> beanClass, String name) {
    for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
      try {
        return c.getDeclaredField(name);
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(String value, Class<?> type) {
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value);
    if (type == long.class || type == Long.class) return Long.parseLong(value);
    if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>)type, value);
    return value;
  }
}
