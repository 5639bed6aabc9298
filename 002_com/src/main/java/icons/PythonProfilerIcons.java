/*
 * Holds a single icon constant, loaded through IconLoader with this class supplying the context
 * for its absolute resource path.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the Python-profiler plugin.
 */
public final class PythonProfilerIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, PythonProfilerIcons.class);
  }

  public static final Icon Open_PYHeapSnapshot = load("/icons/com/jetbrains/python/profiler/Open-PYHeapSnapshot.svg");
}
