// Stand-in for the IDE host: hands the application components their stored state (options/<storage file> of the config
// folder given by -Didea.config.path), read as the platform's XML serializer writes beans: <option name= value=/>,
// maps as <map><entry key=><value><Bean>...</Bean></value></entry></map>.
package com.intellij.idea;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

final class StateLoader {
  private StateLoader() {
  }

  /** Loads the stored state of each application component that has a file in the config folder. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static void load(Collection<Object> components) throws Exception {
    String configPath = System.getProperty("idea.config.path");
    if (configPath == null) return;
    for (Object component : components) {
      State state = component == null ? null : component.getClass().getAnnotation(State.class);
      if (!(component instanceof PersistentStateComponent stateComponent) || state == null || stateComponent.getState() == null) continue;
      for (Storage storage : state.storages()) {
        String name = storage.value().isEmpty() ? storage.file() : storage.value();
        Path file = Path.of(configPath, "options", name);
        if (name.isEmpty() || !Files.isRegularFile(file)) continue;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        for (Element element : children(root)) {
          if (element.getTagName().equals("component") && state.name().equals(element.getAttribute("name"))) {
            stateComponent.loadState(bean(element, stateComponent.getState().getClass()));
          }
        }
      }
    }
  }

  private static Object bean(Element element, Class<?> beanClass) throws Exception {
    Constructor<?> constructor = beanClass.getDeclaredConstructor();
    constructor.setAccessible(true);
    Object bean = constructor.newInstance();
    for (Element option : children(element)) {
      if (!option.getTagName().equals("option")) continue;
      String name = option.getAttribute("name");
      Type type = propertyType(beanClass, name);
      if (type == null) continue;
      Object value = option.hasAttribute("value") ? scalar(option.getAttribute("value"), (Class<?>)raw(type)) : value(option, type);
      set(bean, name, value);
    }
    return bean;
  }

  /** A map or a bean written inside an option. */
  private static Object value(Element option, Type type) throws Exception {
    for (Element child : children(option)) {
      if (child.getTagName().equals("map") && type instanceof ParameterizedType map) {
        Map<Object, Object> result = new LinkedHashMap<>();
        Type[] arguments = map.getActualTypeArguments();
        for (Element entry : children(child)) {
          Object value = entry.hasAttribute("value") ? scalar(entry.getAttribute("value"), (Class<?>)raw(arguments[1])) : null;
          for (Element valueElement : children(entry)) {
            for (Element beanElement : children(valueElement)) value = bean(beanElement, (Class<?>)raw(arguments[1]));
          }
          result.put(scalar(entry.getAttribute("key"), (Class<?>)raw(arguments[0])), value);
        }
        return result;
      }
      return bean(child, (Class<?>)raw(type));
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

  private static void set(Object bean, String name, Object value) throws Exception {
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
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) if (node instanceof Element e) result.add(e);
    return result;
  }
}
