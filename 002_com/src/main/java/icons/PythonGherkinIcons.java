/*
 * Holds two plugin icons as static constants, each obtained through IconLoader with this class as
 * the anchor for finding its resource path.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the Python-gherkin plugin.
 */
public final class PythonGherkinIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, PythonGherkinIcons.class);
  }

  public static final Icon Behave = load("/icons/com/jetbrains/python/gherkin/behave.svg");
  public static final Icon Lettuce = load("/icons/com/jetbrains/python/gherkin/lettuce.svg");
}
