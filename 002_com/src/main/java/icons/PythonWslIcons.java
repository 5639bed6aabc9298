/*
 * Holds one icon constant, created at class initialisation from an absolute resource path via
 * IconLoader.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the Python-WSL plugin.
 */
public final class PythonWslIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, PythonWslIcons.class);
  }

  public static final Icon Wsl = load("/icons/com/jetbrains/python/wsl/wsl.svg");
}
