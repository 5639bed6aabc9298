// Stand-in for the Gauge plug-in of the IDE: its icons (blank placeholders).
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class GaugeIcons {
  public static final Icon Gauge = IconLoader.getIcon("/icons/gauge.svg", GaugeIcons.class);
}
