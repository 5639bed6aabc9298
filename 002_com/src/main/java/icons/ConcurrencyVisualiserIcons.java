/*
 * Holds the two icons for the concurrency diagram and its tool window as static constants, each
 * created once when the class is initialised.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the ConcurrencyVisualiser
 */
public final class ConcurrencyVisualiserIcons {
    private static Icon load(String path) {
        return IconLoader.getIcon(path, ConcurrencyVisualiserIcons.class);
    }

    public static final Icon ConcurrencyDiagram = load("/icons/ConcurrencyDiagram.svg");
    public static final Icon ConcurrencyDiagramToolwindow = load("/icons/ConcurrencyDiagramToolwindow.svg");
}
