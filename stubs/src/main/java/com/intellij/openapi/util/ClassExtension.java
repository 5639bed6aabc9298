// Stand-in for the IDE host: extensions registered per class (none are registered here).
package com.intellij.openapi.util;

import java.util.Collections;
import java.util.List;

public class ClassExtension<T> {
  private final String myName;

  public ClassExtension(String epName) {
    myName = epName;
  }

  public List<T> forKey(Class<?> key) {
    return Collections.emptyList();
  }
}
