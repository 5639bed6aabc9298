// Stand-in for the IDE host (the Python plug-in): Python environment variables.
package com.jetbrains.python.sdk;

import java.util.Map;

public class PythonEnvUtil {
  public static final String PYTHONUNBUFFERED = "PYTHONUNBUFFERED";

  public static Map<String, String> setPythonUnbuffered(Map<String, String> env) {
    env.put(PYTHONUNBUFFERED, "1");
    return env;
  }

  /** Undoes what the host changed in the environment for the given interpreter home (here: nothing is changed). */
  public static void resetHomePathChanges(String homePath, Map<String, String> env) {
  }
}
