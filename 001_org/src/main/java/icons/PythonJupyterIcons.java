/*
 * Gathers the Jupyter connection, kernel, run, status bar and tool window icons into static
 * constants. Each constant is filled once, in declaration order, when the class first initialises,
 * by passing its path to the shared loader below.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonJupyterIcons {

    @NotNull
    public static final Icon AddJupyterConnection = load("/icons/com.jetbrains.python.jupyter/addJupyterConnection.svg");

    @NotNull
    public static final Icon Kernel = load("/icons/com.jetbrains.python.jupyter/kernel.svg");

    @NotNull
    public static final Icon RestartKernel = load("/icons/com.jetbrains.python.jupyter/restartKernel.svg");

    @NotNull
    public static final Icon RunAndAdd = load("/icons/com.jetbrains.python.jupyter/runAndAdd.svg");

    @NotNull
    public static final Icon RunAndSelect = load("/icons/com.jetbrains.python.jupyter/runAndSelect.svg");

    @NotNull
    public static final Icon StatusBarJupyter = load("/icons/com.jetbrains.python.jupyter/statusBarJupyter.svg");

    @NotNull
    public static final Icon ToolWindowJupyter = load("/icons/com.jetbrains.python.jupyter/toolWindowJupyter.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        // Passing this class tells IconManager which class's resources the absolute path is looked
        // up against, so the icon files must ship alongside this class.
        Icon icon = IconManager.getInstance().getIcon(path, PythonJupyterIcons.class);
        return icon;
    }
}
