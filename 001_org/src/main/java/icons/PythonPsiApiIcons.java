/*
 * Loads the notebook file icon once, at class initialization, through the platform IconManager.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of Python files: the notebook file icon.
 */
public final class PythonPsiApiIcons {

    @NotNull
    public static final Icon IpythonNotebook = load("/icons/com/jetbrains/python/psi/ipythonNotebook.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        // The class passed in selects the class loader that resolves the resource path.
        Icon icon = IconManager.getInstance().getIcon(path, PythonPsiApiIcons.class);
        return icon;
    }
}
