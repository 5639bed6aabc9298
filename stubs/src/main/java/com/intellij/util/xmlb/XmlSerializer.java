// Stand-in for the IDE host: writes a settings object as XML (here only its element, without the fields) and reads one
// back as the platform's XML serializer writes beans: <option name= value=/>, a bean inside an option, maps as
// <map><entry key=><value><Bean>...</Bean></value></entry></map> and lists as <list><Bean>...</Bean></list> (or <option value=/> items).
package com.intellij.util.xmlb;

import org.jdom.Element;

import java.lang.reflect.*;
import java.util.*;

public final class XmlSerializer {
  public static Element serialize(Object object) {
    return new Element(object.getClass().getSimpleName());
  }

  /** A new bean of that class with the properties its {@code <option>} children name set; the others keep their defaults. */
  public static <T> T deserialize(Element element, Class<T> beanClass) {
    try {
      Constructor<T> constructor = beanClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      T bean = constructor.newInstance();
      for (Element option : children(element)) {
        if (!option.getName().equals("option")) continue;
        String name = option.getAttributeValue("name");
        Type type = propertyType(beanClass, name);
        if (type == null) continue;
        String value = option.getAttributeValue("value");
        set(bean, name, value != null ? scalar(value, (Class<?>)raw(type)) : value(option, type));
      }
      return bean;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A map or a bean written inside an option. */
  private static Object value(Element option, Type type) {
    for (Element child : children(option)) {
      if (child.getName().equals("map") && type instanceof ParameterizedType map) {
        Map<Object, Object> result = new LinkedHashMap<>();
        Type[] arguments = map.getActualTypeArguments();
        for (Element entry : children(child)) {
          String text = entry.getAttributeValue("value");
          Object value = text != null ? scalar(text, (Class<?>)raw(arguments[1])) : null;
          for (Element valueElement : children(entry)) {
            for (Element beanElement : children(valueElement)) value = deserialize(beanElement, (Class<?>)raw(arguments[1]));
          }
          result.put(scalar(entry.getAttributeValue("key"), (Class<?>)raw(arguments[0])), value);
        }
        return result;
      }
      if (child.getName().equals("list") && type instanceof ParameterizedType list) {
        List<Object> result = new ArrayList<>();
        Class<?> itemClass = (Class<?>)raw(list.getActualTypeArguments()[0]);
        for (Element item : children(child)) {
          String text = item.getAttributeValue("value");
          result.add(text != null ? scalar(text, itemClass) : deserialize(item, itemClass));
        }
        return result;
      }
      return deserialize(child, (Class<?>)raw(type));
    }
    return null;
  }

  private static Type raw(Type type) {
    if (type instanceof ParameterizedType parameterized) return parameterized.getRawType();
    if (type instanceof WildcardType wildcard) return raw(wildcard.getUpperBounds()[0]);
    return type;
  }

  private static Object scalar(String text, Class<?> type) {
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
    if (type == int.class || type == Integer.class) return Integer.parseInt(text);
    if (type == long.class || type == Long.class) return Long.parseLong(text);
    if (type.isEnum()) for (Object constant : type.getEnumConstants()) if (((Enum<?>)constant).name().equals(text)) return constant;
    return text;
  }

  /** The type of the property of that name: its setter's parameter (a Kotlin isX property's setter is setX), else its field. */
  private static Type propertyType(Class<?> beanClass, String name) {
    Method setter = setter(beanClass, name);
    if (setter != null) return setter.getGenericParameterTypes()[0];
    Field field = field(beanClass, name);
    return field == null ? null : field.getGenericType();
  }

  private static void set(Object bean, String name, Object value) throws ReflectiveOperationException {
    Method setter = setter(bean.getClass(), name);
    if (setter != null) {
      setter.setAccessible(true);
      setter.invoke(bean, value);
      return;
    }
    Field field = field(bean.getClass(), name);
    field.setAccessible(true);
    field.set(bean, value);
  }

  private static Method setter(Class<?> beanClass, String name) {
    List<String> names = new ArrayList<>(List.of("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1)));
    if (name.length() > 2 && name.startsWith("is") && Character.isUpperCase(name.charAt(2))) names.add("set" + name.substring(2));
    for (Method method : beanClass.getMethods()) {
      if (names.contains(method.getName()) && method.getParameterCount() == 1) return method;
    }
    return null;
  }

  private static Field field(Class<?> beanClass, String name) {
    for (Class<?> c = beanClass; c != null; c = c.getSuperclass()) {
      try {
        return c.getDeclaredField(name);
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    return null;
  }

  private static List<Element> children(Element element) {
    List<Element> result = new ArrayList<>();
    for (Object child : element.getChildren()) result.add((Element)child);
    return result;
  }
}
