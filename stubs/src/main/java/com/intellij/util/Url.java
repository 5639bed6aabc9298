// Stand-in for the IDE host: a parsed URL.
package com.intellij.util;

import java.util.Map;

public interface Url {
  String getScheme();

  String getAuthority();

  String getPath();

  boolean isInLocalFileSystem();

  String toExternalForm();

  String toDecodedForm();

  Url trimParameters();

  Url addParameters(Map<String, String> parameters);
}
