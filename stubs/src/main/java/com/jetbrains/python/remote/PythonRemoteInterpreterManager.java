// Stand-in for the IDE host (the Python plug-in): remote interpreters; the path mappings of a remote run.
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Key;
import com.intellij.util.PathMapper;

public abstract class PythonRemoteInterpreterManager {
  public static final Key<PathMapper> PATH_MAPPING_SETTINGS_KEY = Key.create("PATH_MAPPING_SETTINGS_KEY");
}
