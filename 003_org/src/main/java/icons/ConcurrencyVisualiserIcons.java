/*
 * Holds the concurrency diagram icons, each loaded once when the class initializes, through
 * IconManager and this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ConcurrencyVisualiserIcons {
  @NotNull public static final Icon ConcurrencyDiagram                   = load("icons/ConcurrencyDiagram.svg",                   988406466, 2);
  @NotNull public static final Icon ConcurrencyDiagramToolwindow         = load("icons/ConcurrencyDiagramToolwindow.svg",         1741831254, 2);

  /**
   * The path, cache key and flags pass through unchanged.
   */
  @NotNull private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, ConcurrencyVisualiserIcons.class.getClassLoader(), cacheKey, flags);
  }
}
