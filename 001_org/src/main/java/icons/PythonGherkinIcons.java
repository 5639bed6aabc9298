/*
 * Exposes the Behave and Lettuce icons as constants, each resolved once at class initialisation by
 * the private loader against this class.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonGherkinIcons {

    @NotNull
    public static final Icon Behave = load("/icons/com/jetbrains/python/gherkin/behave.svg");

    @NotNull
    public static final Icon Lettuce = load("/icons/com/jetbrains/python/gherkin/lettuce.svg");

    @NotNull
    private static Icon load(@NotNull String path) {
        Icon icon = IconManager.getInstance().getIcon(path, PythonGherkinIcons.class);
        return icon;
    }
}
