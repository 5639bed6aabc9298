// Stand-in for the IDE host (the Python plug-in): Python environment variables.
package com.jetbrains.python.sdk;

import java.util.Map;

public class PythonEnvUtil {
  public static final String PYTHONUNBUFFERED = "PYTHONUNBUFFERED";

  public static Map<String, String> setPythonUnbuffered(Map<String, String> env) {
    env.put(PYTHONUNBUFFERED, "1");
    return env;
  }
}
