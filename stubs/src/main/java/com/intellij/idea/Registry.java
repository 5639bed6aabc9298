// Stand-in for the IDE host: what the parts' descriptors register (extensions, services, actions, listeners).
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindowFactory;

import java.util.*;

/**
 * Keeps registrations per tag in the order added; entries hands out a copy of the list, and action
 * and toolWindowFactory give the first matching id's object, or null.
 */
public final class Registry {
  /** One registration of a descriptor: its tag, attributes, the part that made it and, once created, its object. */
  public static final class Entry {
    public final String part;
    public final String kind;
    public final Map<String, String> attributes;
    public Object instance;

    Entry(String part, String kind, Map<String, String> attributes) {
      this.part = part;
      this.kind = kind;
      this.attributes = attributes;
    }

    public String className() {
      for (String key : List.of("implementation", "implementationClass", "instance", "factoryClass", "serviceImplementation", "class", "className", "builderClass")) {
        String value = attributes.get(key);
        if (value != null) return value;
      }
      return null;
    }
  }

  static final Map<String, List<Entry>> ourEntries = new LinkedHashMap<>();

  static synchronized void add(String part, String kind, Map<String, String> attributes) {
    ourEntries.computeIfAbsent(kind, k -> new ArrayList<>()).add(new Entry(part, kind, attributes));
  }

  public static synchronized List<Entry> entries(String kind) {
    return new ArrayList<>(ourEntries.getOrDefault(kind, List.of()));
  }

  public static List<Object> extensions(String extensionPoint) {
    List<Object> result = new ArrayList<>();
    for (Entry entry : entries(extensionPoint)) if (entry.instance != null) result.add(entry.instance);
    return result;
  }

  public static AnAction action(String id) {
    for (Entry entry : entries("action")) if (id.equals(entry.attributes.get("id"))) return (AnAction)entry.instance;
    return null;
  }

  public static ToolWindowFactory toolWindowFactory(String id) {
    for (Entry entry : entries("com.intellij.toolWindow")) if (id.equals(entry.attributes.get("id"))) return (ToolWindowFactory)entry.instance;
    return null;
  }
}
