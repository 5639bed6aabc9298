/*
 * Holds the data view icon, loaded from an SVG resource relative to the PythonIcons class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public final class PythonIcons {
  public static final class Python {
    public static final Icon DataView = IconLoader.getIcon("/icons/python/dataView.svg", PythonIcons.class);
  }
}
