/*
 * Holds the status bar and tool window icons as static constants, each built once during class
 * initialisation by passing its resource path to IconLoader.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the Python-jupyter plugin.
 */
public final class PythonJupyterIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, PythonJupyterIcons.class);
  }

  public static final Icon StatusBarJupyter = load("/icons/com.jetbrains.python.jupyter/statusBarJupyter.svg");
  public static final Icon ToolWindowJupyter = load("/icons/com.jetbrains.python.jupyter/toolWindowJupyter.svg");
}
