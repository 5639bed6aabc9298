// Stand-in for the IDE host: a URL.
package com.intellij.util;

import java.util.Map;

public interface Url {
  Url trimParameters();

  Url addParameters(Map<String, String> parameters);
}
