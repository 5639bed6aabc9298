/*
 * Holds the concurrency diagram icons as static constants. Each constant is resolved through
 * IconManager when the class initialises, so the manager must already be available on first
 * access.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ConcurrencyVisualiserIcons {

    @NotNull
    public static final Icon ConcurrencyDiagram = load("/icons/ConcurrencyDiagram.svg");

    @NotNull
    public static final Icon ConcurrencyDiagramToolwindow = load("/icons/ConcurrencyDiagramToolwindow.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        Icon icon = IconManager.getInstance().getIcon(path, ConcurrencyVisualiserIcons.class);
        return icon;
    }
}
