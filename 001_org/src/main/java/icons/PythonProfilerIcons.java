/*
 * Provides the single heap snapshot icon, loaded once at class initialisation through IconManager
 * with this class as the resource anchor.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonProfilerIcons {

    @NotNull
    public static final Icon Open_PYHeapSnapshot = load("/icons/com/jetbrains/python/profiler/Open-PYHeapSnapshot.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        Icon icon = IconManager.getInstance().getIcon(path, PythonProfilerIcons.class);
        return icon;
    }
}
