// Stand-in for the IDE host: extensions registered per class (attribute forClass), as the start loaded them.
package com.intellij.openapi.util;

import com.intellij.idea.Registry;

import java.util.ArrayList;
import java.util.List;

public class ClassExtension<T> {
  private final String myName;

  public ClassExtension(String epName) {
    myName = epName;
  }

  @SuppressWarnings("unchecked")
  public List<T> forKey(Class<?> key) {
    List<T> result = new ArrayList<>();
    for (Registry.Entry entry : Registry.entries(myName)) {
      if (entry.instance != null && key.getName().equals(entry.attributes.get("forClass"))) result.add((T)entry.instance);
    }
    return result;
  }
}
