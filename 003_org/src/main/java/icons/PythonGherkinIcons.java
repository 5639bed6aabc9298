/*
 * Holds a single icon, loaded at class initialization through IconManager with this class's own
 * class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonGherkinIcons {
  @NotNull public static final Icon Behave                  = load("icons/com/jetbrains/python/gherkin/behave.svg",                  286363289, 0);

  /**
   * The arguments are passed unchanged to the platform loader.
   */
  @NotNull private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PythonGherkinIcons.class.getClassLoader(), cacheKey, flags);
  }
}
